/*
 * Test helpers that fill, search and empty the purchases held in BillingClient's static owned map,
 * keyed by sku type. Sitting in BillingClient's package lets them reach that map directly.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Tests only: what the billing stand-in's user owns. */
public class TestStore {
    public static void clear() {
        // Because the map is static, purchases would otherwise carry over from one test to the
        // next.
        BillingClient.owned.clear();
    }

    public static void own(String skuType, String token, String sku) throws JSONException {
        // The JSON holds only the purchase token and a single product id, and the signature is
        // empty.
        String json = new JSONObject().put("purchaseToken", token).put("productIds", new JSONArray().put(sku)).toString();
        BillingClient.owned.computeIfAbsent(skuType, t -> new ArrayList<>()).add(new Purchase(json, ""));
    }

    public static Purchase find(String token) {
        for (List<Purchase> purchases : BillingClient.owned.values()) {
            for (Purchase purchase : purchases) {
                // Searches every sku type and returns the first purchase with a matching token, or
                // null after the loops when none matches.
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
