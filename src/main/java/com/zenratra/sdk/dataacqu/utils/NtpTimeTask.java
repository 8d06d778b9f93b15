/*
 * Runs one network time read through ServiceNtpClient and logs the offset, with a static status
 * showing that a read is under way.
 */
package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.LogUtils;

/**
 * Reads the NTP time offset. NtpTimeTaskStatus: -1 while reading, 0 when done.
 */
public class NtpTimeTask implements Runnable {

    public static volatile int NtpTimeTaskStatus = 0;

    public NtpTimeTask() {
        // Set when the task is built, not when it starts, so -1 shows from creation onward.
        NtpTimeTaskStatus = -1;
    }

    @Override
    public void run() {
        try {
            boolean ok = ServiceNtpClient.requestTime();
            LogUtils.d("ntp time offset: " + ServiceNtpClient.getTimeOffset() + (ok ? "" : " (not known)"));
        } finally {
            // Inside finally, so the status goes back to 0 even if the request throws.
            NtpTimeTaskStatus = 0;
        }
    }
}
