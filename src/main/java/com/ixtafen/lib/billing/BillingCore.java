/*
 * Wraps a Play Billing client. init builds the client and connects it. addProduct registers
 * products by code, and queries fill two caches of store details, which later purchases and
 * purchase lists read. A purchase flow parks its product id and callback in two fields until
 * onPurchasesUpdated takes them. Each store answer is turned into a BillingEasyResult by toResult.
 * setListener must be called before any answer arrives, since every path calls the listener
 * directly.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.core.detect.SdkDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing behind BillingManager. It keeps the registered products and what the store
 * said of them, and hands every answer to the listener and then to the caller's callback.
 */
class BillingCore implements PurchasesUpdatedListener {
    /**
     * Keyed by product code in insertion order. Adding the same code again replaces its config but
     * keeps its position.
     */
    private final Map<String, ProductConfig> products = new LinkedHashMap<>();
    /**
     * Filled only by querySkuDetails. launchPurchase needs an entry here before it can start a
     * flow.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Supplies the store info that toPurchaseInfos attaches to each purchase.
     */
    private final Map<String, ProductInfo> productInfos = new HashMap<>();
    private BillingClient client;
    private String packageName;
    private BillingEasyListener listener;
    /** The product and callback of the purchase flow under way. */
    private String purchasingId;
    /**
     * One flow is tracked at a time: launchPurchase sets this field and purchasingId, and
     * onPurchasesUpdated reads and clears both.
     */
    private EasyCallBack<List<PurchaseInfo>> purchaseCallBack;

    void setListener(BillingEasyListener listener) {
        this.listener = listener;
    }

    void addProduct(ProductConfig config) {
        products.put(config.getCode(), config);
    }

    void init(Activity activity, @Nullable EasyCallBack<Boolean> callBack) {
        // The client and packageName are set up on the first call only. Later calls reuse the
        // client and just start the connection again.
        if (client == null) {
            packageName = activity.getPackageName();
            if (SdkDetector.hasBillingAndVerify()) {
                PurchaseVerifier.init2(activity);
            }
            client = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                BillingEasyResult result = toResult(billingResult);
                BillingEasyLog.e("connection: " + result);
                listener.onConnection(result);
                if (callBack != null) {
                    // The callback gets the success flag as its data as well as the result.
                    callBack.callback(result, result.isSuccess);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingEasyLog.e("disconnected");
                // A disconnect reaches only the listener; the init callback is not called again.
                listener.onDisconnected();
            }
        });
    }

    void queryProductDetails(@ProductType String productType, @Nullable EasyCallBack<List<ProductInfo>> callBack) {
        // Only registered products of the given type are asked for. When none match, an empty code
        // list is sent.
        List<String> codes = new ArrayList<>();
        for (ProductConfig config : products.values()) {
            if (config.getType().equals(productType)) {
                codes.add(config.getCode());
            }
        }
        querySkuDetails(productType, codes, callBack);
    }

    private void querySkuDetails(String productType, List<String> codes, @Nullable EasyCallBack<List<ProductInfo>> callBack) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(codes).setType(skuType(productType)).build();
        client.querySkuDetailsAsync(params, (billingResult, detailsList) -> {
            BillingEasyResult result = toResult(billingResult);
            List<ProductInfo> infos = new ArrayList<>();
            // When detailsList is null, the listener and callback still run, with an empty list.
            if (detailsList != null) {
                for (SkuDetails details : detailsList) {
                    ProductInfo info = new ProductInfo(details.getSku(), details.getPrice(), details.getDescription());
                    // Each returned product is cached in both maps, keyed by its code.
                    skuDetails.put(details.getSku(), details);
                    productInfos.put(details.getSku(), info);
                    infos.add(info);
                }
            }
            BillingEasyLog.e("products " + codes + ": " + result);
            listener.onQueryProduct(result, infos);
            if (callBack != null) {
                callBack.callback(result, infos);
            }
        });
    }

    void queryPurchases(@ProductType String productType, @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        client.queryPurchasesAsync(skuType(productType), (billingResult, purchases) -> {
            BillingEasyResult result = toResult(billingResult);
            List<PurchaseInfo> infos = toPurchaseInfos(productType, purchases);
            BillingEasyLog.e("purchases of " + productType + ": " + result + ", " + infos.size());
            listener.onQueryOrder(result, productType, infos);
            if (callBack != null) {
                callBack.callback(result, infos);
            }
        });
    }

    void queryPurchaseHistory(@ProductType String productType, @Nullable EasyCallBack<List<PurchaseHistoryInfo>> callBack) {
        client.queryPurchaseHistoryAsync(skuType(productType), (billingResult, records) -> {
            BillingEasyResult result = toResult(billingResult);
            List<PurchaseHistoryInfo> infos = new ArrayList<>();
            if (records != null) {
                for (PurchaseHistoryRecord record : records) {
                    // Each record becomes one history info, carrying the configs of every code it
                    // holds.
                    infos.add(new PurchaseHistoryInfo(toConfigs(productType, record.getSkus())));
                }
            }
            BillingEasyLog.e("history of " + productType + ": " + result + ", " + infos.size());
            listener.onQueryOrderHistory(result, productType, infos);
            if (callBack != null) {
                callBack.callback(result, infos);
            }
        });
    }

    /**
     * Only registered products can be bought. Their store details are queried first when no
     * query has brought them yet.
     */
    void launchPurchase(Activity activity, @NonNull String productId, @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        ProductConfig config = products.get(productId);
        if (config == null) {
            BillingEasyLog.e("product not added: " + productId);
            finishPurchase(new BillingEasyResult(BillingEasyResult.State.ERROR, "product not added: " + productId),
                    new ArrayList<>(), callBack);
            return;
        }
        SkuDetails details = skuDetails.get(productId);
        if (details == null) {
            // Asks the store for just this product; once it is cached, the launch is tried again.
            // If the query succeeded but did not return the product, ERROR "product unknown" is
            // reported; otherwise the query's own failure is passed on.
            querySkuDetails(config.getType(), Collections.singletonList(productId), (result, infos) -> {
                if (skuDetails.containsKey(productId)) {
                    launchPurchase(activity, productId, callBack);
                } else {
                    finishPurchase(result.isSuccess ? new BillingEasyResult(BillingEasyResult.State.ERROR,
                            "product unknown: " + productId) : result, new ArrayList<>(), callBack);
                }
            });
            return;
        }
        // These are set before the flow starts, because the store reports the outcome through
        // onPurchasesUpdated.
        purchasingId = productId;
        purchaseCallBack = callBack;
        BillingResult billingResult = client.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A launch that fails at once goes through the same path with null purchases, so the
            // callback is told and the slots are cleared.
            onPurchasesUpdated(billingResult, null);
        }
    }

    /**
     * A paid purchase goes to the purchase verifier when it is switched on. When the product is
     * already owned, the purchases holding it are handed on with the result, so that they can
     * still be consumed or acknowledged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        BillingEasyResult result = toResult(billingResult);
        String productId = purchasingId;
        EasyCallBack<List<PurchaseInfo>> callBack = purchaseCallBack;
        // The slots are cleared before any callback runs, so a callback can start a new purchase
        // without its fields being wiped.
        purchasingId = null;
        purchaseCallBack = null;
        ProductConfig config = productId == null ? null : products.get(productId);
        // When no flow is tracked, the update is treated as consumable in-app.
        String productType = config == null ? ProductType.TYPE_INAPP_CONSUMABLE : config.getType();
        // Each code of each purchase is sent to the verifier, but only on success.
        if (result.isSuccess && purchases != null && SdkDetector.hasBillingAndVerify()) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    PurchaseVerifier.verifyPurchase2(packageName, sku, purchase.getPurchaseToken(), purchase.getPurchaseTime(),
                            purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), System.currentTimeMillis());
                }
            }
        }
        // For ITEM_ALREADY_OWNED, purchases of the same type are fetched and only those holding
        // productId are passed on. For example, owned purchases holding "gem" and "coin" with
        // productId "gem" pass on just the first.
        if (result.isErrorOwned && config != null) {
            client.queryPurchasesAsync(skuType(productType), (queryResult, owned) -> {
                List<Purchase> holding = new ArrayList<>();
                for (Purchase purchase : owned) {
                    if (purchase.getSkus().contains(productId)) {
                        holding.add(purchase);
                    }
                }
                finishPurchase(result, toPurchaseInfos(productType, holding), callBack);
            });
            return;
        }
        finishPurchase(result, toPurchaseInfos(productType, purchases), callBack);
    }

    private void finishPurchase(BillingEasyResult result, List<PurchaseInfo> infos,
                                @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        // The listener hears the result before the caller's callback.
        BillingEasyLog.e("purchase: " + result + ", " + infos.size());
        listener.onPurchases(result, infos);
        if (callBack != null) {
            callBack.callback(result, infos);
        }
    }

    void consume(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callBack) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (billingResult, token) -> {
            BillingEasyResult result = toResult(billingResult);
            BillingEasyLog.e("consume " + purchaseToken + ": " + result);
            listener.onConsume(result, purchaseToken);
            if (callBack != null) {
                callBack.callback(result, purchaseToken);
            }
        });
    }

    void acknowledge(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callBack) {
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), billingResult -> {
            BillingEasyResult result = toResult(billingResult);
            BillingEasyLog.e("acknowledge " + purchaseToken + ": " + result);
            listener.onAcknowledge(result, purchaseToken);
            if (callBack != null) {
                callBack.callback(result, purchaseToken);
            }
        });
    }

    private List<PurchaseInfo> toPurchaseInfos(String productType, @Nullable List<Purchase> purchases) {
        List<PurchaseInfo> infos = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                List<ProductConfig> configs = toConfigs(productType, purchase.getSkus());
                Map<String, ProductInfo> known = new HashMap<>();
                for (ProductConfig config : configs) {
                    if (productInfos.containsKey(config.getCode())) {
                        known.put(config.getCode(), productInfos.get(config.getCode()));
                    }
                }
                // A pending purchase gets false for the purchased flag. known holds only products
                // whose details a query has cached.
                infos.add(new PurchaseInfo(purchase.getPurchaseToken(),
                        purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED,
                        purchase.isAcknowledged(), configs, known));
            }
        }
        return infos;
    }

    /** The registered config of each product; a product not registered takes the queried type. */
    private List<ProductConfig> toConfigs(String productType, List<String> codes) {
        List<ProductConfig> configs = new ArrayList<>();
        for (String code : codes) {
            ProductConfig config = products.get(code);
            // An unregistered code gets a new config with the queried type, so no purchase is
            // dropped.
            if (config == null) {
                config = new ProductConfig();
                config.setCode(code);
                config.setType(productType);
            }
            configs.add(config);
        }
        return configs;
    }

    private static String skuType(String productType) {
        // Every type but TYPE_SUBS maps to INAPP, so consumable and non-consumable products share
        // one store type.
        return ProductType.TYPE_SUBS.equals(productType) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    private static BillingEasyResult toResult(BillingResult billingResult) {
        BillingEasyResult.State state;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                state = BillingEasyResult.State.SUCCESS;
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                state = BillingEasyResult.State.CANCEL;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                state = BillingEasyResult.State.ERROR_OWNED;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                state = BillingEasyResult.State.ERROR_NOT_OWNED;
                break;
            default:
                state = BillingEasyResult.State.ERROR;
        }
        // The message is the numeric code followed by the debug text. For example, code 1
        // (USER_CANCELED) gives CANCEL and a message that starts with "1 ".
        return new BillingEasyResult(state, billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
}
