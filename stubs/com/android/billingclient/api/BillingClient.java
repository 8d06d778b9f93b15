// Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient). No store is
// reached: the connection succeeds, the store knows each asked product (no price), the user owns nothing
// and has no history, and every purchase flow ends with the user cancelling. Every answer comes on the
// main thread. What is owned lies in `owned`, which only the stand-in and tests reach.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The purchases the user owns, by type: none unless a test puts some here. */
    static final Map<String, List<Purchase>> owned = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This only returns the builder. In Play Billing it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here, and the context is never kept. Play Billing's build
         * throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        main.post(() -> {
            if (!ready) {
                listener.onSkuDetailsResponse(disconnected(), new ArrayList<>());
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String sku : params.skus) {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.skuType)
                            .put("title", sku).toString()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        main.post(() -> {
            if (!ready) {
                listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            synchronized (owned) {
                List<Purchase> ofType = owned.get(skuType);
                if (ofType != null) {
                    purchases.addAll(ofType);
                }
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        // History is built from the purchases owned now, each with an empty signature. Unlike Play
        // Billing's history, consumed purchases vanish from it.
        queryPurchasesAsync(skuType, (billingResult, purchases) -> {
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            try {
                for (Purchase purchase : purchases) {
                    records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), ""));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onPurchaseHistoryResponse(billingResult, records);
        });
    }

    /** The flow starts, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        Log.i(TAG, "purchase flow for " + params.skuDetails.getSku() + ": cancelled, nothing is paid");
        main.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User cancelled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> {
            if (!ready) {
                listener.onConsumeResponse(disconnected(), params.purchaseToken);
                return;
            }
            boolean found = false;
            synchronized (owned) {
                for (List<Purchase> purchases : owned.values()) {
                    found |= purchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
                }
            }
            listener.onConsumeResponse(found ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> {
            if (!ready) {
                listener.onAcknowledgePurchaseResponse(disconnected());
                return;
            }
            boolean found = false;
            try {
                synchronized (owned) {
                    for (List<Purchase> purchases : owned.values()) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);
                            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                                String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
                                purchases.set(i, new Purchase(json, ""));
                                found = true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onAcknowledgePurchaseResponse(found ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
        });
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
