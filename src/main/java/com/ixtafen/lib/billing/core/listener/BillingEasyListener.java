/*
 * Receives every answer of the billing core through one method per kind of call: connecting and
 * losing the connection, purchase updates, acknowledging or consuming a token, querying held
 * orders and order history for a product type, and querying products. Every method but
 * onDisconnected carries a BillingEasyResult whose state tells success, cancel, an owned or
 * not-owned error, or another error.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;

import java.util.List;

/**
 * Hears every answer of the billing core, whichever call asked for it.
 */
public interface BillingEasyListener {
    void onConnection(@NonNull BillingEasyResult result);

    void onDisconnected();

    void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchases);

    void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken);

    void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken);

    /**
     * The product type and purchase token arguments name which request an answer belongs to, so a
     * caller with several queries out can tell them apart.
     */
    void onQueryOrder(@NonNull BillingEasyResult result, @NonNull @ProductType String productType,
                      @NonNull List<PurchaseInfo> purchases);

    void onQueryOrderHistory(@NonNull BillingEasyResult result, @NonNull @ProductType String productType,
                             @NonNull List<PurchaseHistoryInfo> purchases);

    void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> products);
}
