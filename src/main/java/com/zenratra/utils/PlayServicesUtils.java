package com.zenratra.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenratra.sdk.dataacqu.LogUtils;

/**
 * The Google advertising id, read off the main thread; the listener hears only of an id read.
 */
public class PlayServicesUtils {

    public interface PlayAdIdReadListener {
        void onPlayAdIdRead(String googleAdId);
    }

    public static void getPlayAdId(final Context context, final PlayAdIdReadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onPlayAdIdRead(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
                } catch (Exception e) {
                    LogUtils.d(" google ad id: " + e);
                }
            }
        }).start();
    }
}
