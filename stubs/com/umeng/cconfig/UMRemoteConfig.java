// Stand-in for Umeng remote config (com.umeng.umsdk:abtest). There is no server: the values a
// run serves through setServerValue are fetched, in auto-update mode, as soon as a listener is
// set (onFetchComplete on the main thread); activeFetchConfig() makes them readable and calls
// onActiveComplete.
package com.umeng.cconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;

    private final Map<String, String> served = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private RemoteConfigSettings settings;
    private OnConfigStatusChangedListener listener;
    private Context context;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) {
            instance = new UMRemoteConfig();
        }
        return instance;
    }

    /** What the (absent) server holds for the key, as a run sets it. */
    public synchronized void setServerValue(String key, String value) {
        served.put(key, value);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
        if (settings != null && settings.autoUpdateModeEnabled) {
            new Handler(Looper.getMainLooper()).post(this::fetch);
        }
    }

    private void fetch() {
        synchronized (this) {
            fetched = new HashMap<>(served);
        }
        if (listener != null) {
            listener.onFetchComplete();
        }
    }

    public void activeFetchConfig() {
        synchronized (this) {
            active = new HashMap<>(fetched);
        }
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    public synchronized String getConfigValue(String key) {
        return active.get(key);
    }
}
