package com.zenratra.sdk.dataacqu.utils;

import android.os.Build;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.LogUtils;

import java.time.DateTimeException;

/**
 * Offset (seconds) of the local clock from the network time that the system keeps by NTP
 * (Android 13 and later); 0 until it is known.
 */
public class ServiceNtpClient {

    private static volatile long timeOffset = 0;

    public static long getTimeOffset() {
        return timeOffset;
    }

    static boolean requestTime() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        try {
            timeOffset = (SystemClock.currentNetworkTimeClock().millis() - System.currentTimeMillis()) / 1000;
            return true;
        } catch (DateTimeException e) {
            LogUtils.d("no network time: " + e.getMessage());
            return false;
        }
    }
}
