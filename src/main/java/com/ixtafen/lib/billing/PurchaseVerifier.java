/*
 * Thin static wrapper over the VerifyHelper singleton: init2 initializes it with a Context, and
 * verifyPurchase2 forwards every purchase field unchanged.
 */
package com.ixtafen.lib.billing;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;
import com.ralvodex.sdk.purchase.VerifyHelper;

class PurchaseVerifier {

    public static void init2(Context context) {
        IxtafenLog.logSdkInfo("YFVerify preInit");
        VerifyHelper.getInstance().init(context);
    }

    public static void verifyPurchase2(String packageName, String produceId, String purchaseToken, long purchaseTime,
                                      String orderId, String receipt, String receiptData, long timestamp) {
        // The final argument is passed as null.
        VerifyHelper.getInstance().verifyPurchase(packageName, produceId, purchaseToken, purchaseTime,
                orderId, receipt, receiptData, timestamp, null);
    }
}
