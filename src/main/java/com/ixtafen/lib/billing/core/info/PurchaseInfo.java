package com.ixtafen.lib.billing.core.info;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * A purchase the user holds: its token, its products and its state in the store.
 */
public class PurchaseInfo {
    private final String purchaseToken;
    private final boolean valid;
    private final boolean acknowledged;
    private final List<ProductConfig> productList;
    private final Map<String, ProductInfo> productInfos;

    public PurchaseInfo(String purchaseToken, boolean valid, boolean acknowledged,
                        List<ProductConfig> productList, Map<String, ProductInfo> productInfos) {
        this.purchaseToken = purchaseToken;
        this.valid = valid;
        this.acknowledged = acknowledged;
        this.productList = productList;
        this.productInfos = productInfos;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Paid for; a pending purchase is not valid yet. */
    public boolean isValid() {
        return valid;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<ProductConfig> getProductList() {
        return productList;
    }

    /** The store's description of one of the products, or null when it was not queried. */
    @Nullable
    public ProductInfo getProductInfo(String code) {
        return productInfos.get(code);
    }
}
