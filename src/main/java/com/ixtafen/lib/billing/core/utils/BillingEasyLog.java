package com.ixtafen.lib.billing.core.utils;

import com.ixtafen.lib.log.IxtafenLog;

/**
 * The billing log, under the billing log switch.
 */
public class BillingEasyLog {
    public static void e(String message) {
        IxtafenLog.logBilling(message);
    }
}
