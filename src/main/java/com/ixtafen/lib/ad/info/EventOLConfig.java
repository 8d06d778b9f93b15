/*
 * Keeps on/off switches for reporting ad load and ad call events, and get overwrites them from a
 * JSON string in remote config. isInit is set only after a non-null parse. A missing, empty or
 * malformed value therefore leaves the built-in defaults and is looked up again on the next call.
 * Once loaded, later calls return this instance unchanged.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.core.util.GsonHolder;
import com.google.gson.annotations.Expose;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad event reporting switches, overridden once from the remote config key "IxtafenEventConfig".
 */
public class EventOLConfig {
    @Expose(deserialize = false, serialize = false)
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * 是否上报广告加载成功事件，默认为false
     */
    public boolean onAdLoad = false;
    /**
     * 是否上报广告开始加载事件，默认为false
     */
    public boolean onAdLoadStart = false;
    /**
     * 是否上报广告加载失败事件，默认为false
     */
    public boolean onAdLoadFail = false;
    /**
     * 是否上报获取广告失败事件，默认为false
     */
    public boolean onAdError = false;
    /**
     * 是否上报激励广告调用事件，默认为true
     */
    public boolean onAdCallVideo = true;
    /**
     * 是否上报插页广告调用事件，默认为true
     */
    public boolean onAdCallInterstitial = true;
    /**
     * 是否上报横幅广告调用事件，默认为true
     */
    public boolean onAdCallBanner = true;
    /**
     * 是否上报开屏广告调用事件，默认为true
     */
    public boolean onAdCallSplash = true;

    public EventOLConfig get() {
        if (!isInit.get()) {
            String str = ConfigManager.getString("IxtafenEventConfig", null);
            if (str != null && !str.isEmpty()) {
                try {
                    // Gson builds the object through the no-argument constructor, so any switch
                    // absent from the JSON keeps its default in the parsed copy and is copied back
                    // unchanged.
                    EventOLConfig config = GsonHolder.getGson().fromJson(str, EventOLConfig.class);
                    if (config != null) {
                        onAdLoad = config.onAdLoad;
                        onAdLoadStart = config.onAdLoadStart;
                        onAdLoadFail = config.onAdLoadFail;
                        onAdError = config.onAdError;
                        onAdCallVideo = config.onAdCallVideo;
                        onAdCallInterstitial = config.onAdCallInterstitial;
                        onAdCallBanner = config.onAdCallBanner;
                        onAdCallSplash = config.onAdCallSplash;
                        isInit.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns this same object, so callers holding it see the copied values.
        return this;
    }
}
