/*
 * Holds the products of one past purchase, keeping and returning the very list passed in rather
 * than a copy.
 */
package com.ixtafen.lib.billing.core.info;

import java.util.List;

/**
 * A past purchase: the products it held.
 */
public class PurchaseHistoryInfo {
    private final List<ProductConfig> productList;

    public PurchaseHistoryInfo(List<ProductConfig> productList) {
        this.productList = productList;
    }

    public List<ProductConfig> getProductList() {
        return productList;
    }
}
