// Stand-in for the ralvodex purchase verifier (com.ralvodex.sdk.purchase.VerifyHelper). There is
// no verification server: a request is logged and verifies nothing.
package com.ralvodex.sdk.purchase;

import android.content.Context;
import android.util.Log;

public class VerifyHelper {
    private static VerifyHelper instance;
    private Context context;

    public static synchronized VerifyHelper getInstance() {
        if (instance == null) {
            instance = new VerifyHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The callers pass no callback (null), so no result type is declared. */
    public void verifyPurchase(String packageName, String productId, String purchaseToken, long purchaseTime,
                               String orderId, String receipt, String receiptData, long timestamp, Object callback) {
        Log.i("VerifyHelper", "verifyPurchase " + productId + " " + orderId + ": no server, not verified");
    }
}
