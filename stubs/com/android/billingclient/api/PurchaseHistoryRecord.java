// Stand-in for Google Play Billing's purchase history record (com.android.billingclient.api), read from
// its JSON as the store hands it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PurchaseHistoryRecord {
    private final JSONObject json;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        return Purchase.skus(json);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }
}
