package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;

/**
 * The OAID (the anonymous device id of Chinese Android builds) comes from the MSA SDK, which this
 * app does not bundle: the agent only checks for it by class name, so this gives the OAID cached so
 * far, or null.
 */
public class OaidUtils {

    public static String getOAID() {
        String oaid = EventDataManager.cacheUtils == null ? null : EventDataManager.cacheUtils.getString("__oaid");
        LogUtils.d(" oaid: " + oaid);
        return oaid;
    }
}
