/*
 * Keeps one process-wide receiver for connectivity broadcasts. Once a network is connected, it
 * starts a clock calibration unless the cache already marks one as done or a calibration is
 * running. getInstance hands out the shared instance, and registerNetWorkStateReceiver attaches it
 * to the application at most once, however often it is called.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;

/**
 * When the network comes back, calibrates the clock if that is still to do: uploads wait for a
 * calibrated clock, and init skips the calibration without a network.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static NetWorkStateReceiver instance;
    /**
     * Read and set under the instance lock, so a repeated call returns before the same receiver is
     * registered twice.
     */
    private boolean registered;

    public static synchronized NetWorkStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetWorkStateReceiver();
        }
        return instance;
    }

    public synchronized void registerNetWorkStateReceiver(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Until the cache exists, broadcasts are ignored, so nothing early can start a
        // calibration.
        if (!NetworkUtils.isNetworkAvailable(context) || EventDataManager.cacheUtils == null) {
            return;
        }
        LogUtils.d("network available");
        // The in-progress check keeps back-to-back connectivity broadcasts from starting a second
        // calibration while one still runs.
        if (!EventDataManager.cacheUtils.getBoolean("is_calibration_time") && !TimeCalibrationUtil.isCalibrationing()) {
            TimeCalibrationUtil.calibration();
        }
    }
}
