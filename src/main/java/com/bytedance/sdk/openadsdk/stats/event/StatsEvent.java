/*
 * Self-typed fluent builder for one stats report. Setters store a field and return this cast to T,
 * so chained calls on a subclass keep the subclass type. toJson builds the payload: string fields
 * only when non-empty, numbers only when positive, state always, and network falling back to the
 * device's current network. It also adds shared report data, context info and a nested device
 * object. The timestamp defaults to the construction time in seconds.
 */
package com.bytedance.sdk.openadsdk.stats.event;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.JProtect;
import com.bytedance.sdk.component.http.ClientConfig;
import com.bytedance.sdk.component.net.http.KeyDecoder;
import com.bytedance.sdk.component.utils.ContextInfoUtils;
import com.bytedance.sdk.component.utils.StringDecoder;
import com.bytedance.sdk.openadsdk.core.AdConfigManager;
import com.bytedance.sdk.openadsdk.core.SdkManager;
import com.bytedance.sdk.openadsdk.utils.DeviceInfoUtil;
import ad.identifier.AdvertisingIdCache;

import org.json.JSONObject;

/**
 * 统计上报实体
 */
public class StatsEvent<T extends StatsEvent> implements ReportPayload {

    /**
     * 接入的appId
     */
    private String appId;
    /**
     * 上报的事件名称
     */
    private String eventName = KeyDecoder.decode("");
    /**
     * Whole seconds since the epoch at construction, for example 5,999 ms becomes 5; setTimestamp
     * replaces it.
     */
    private long timestamp = System.currentTimeMillis() / 1000;
    /**
     * Zero means "no code", since toJson writes the code only when it is positive.
     */
    private int code = 0;
    /**
     * Written by toJson even when never set, so an unset state reports 0.
     */
    private int state = 0;
    private String adType;
    private String creativeId;
    private String requestId;
    private String placementId;
    private String adSlot;
    /**
     * Neither extra nor network has a setter in this class; toJson writes extra only when
     * non-empty and substitutes the device network when network is empty.
     */
    private String extra;
    private String network;
    private String version;

    private String source;

    /**
     * Returns a plain StatsEvent, so chained setters on it return StatsEvent.
     */
    public static StatsEvent<StatsEvent> create() {
        return new StatsEvent<>();
    }

    /**
     * Each setter follows the same pattern: store the value, then return this typed as T so a
     * chain can continue.
     */
    public T setCode(int i){
        this.code = i;
        return when_do_without_overriding();
    }
    public T setAppId(String str){
        this.appId = str;
        return when_do_without_overriding();
    }
    public T setTimestamp(long time){
        this.timestamp = time;
        return when_do_without_overriding();
    }
    public T setState(int i){
        this.state = i;
        return when_do_without_overriding();
    }

    public T setAdType(String str){
        this.adType = str;
        return when_do_without_overriding();
    }

    public T setCreativeId(String str){
        this.creativeId = str;
        return when_do_without_overriding();
    }

    public T setRequestId(String str){
        this.requestId = str;
        return when_do_without_overriding();
    }

    public T setPlacementId(String str){
        this.placementId = str;
        return when_do_without_overriding();
    }

    public T setAdSlot(String str){
        this.adSlot = str;
        return when_do_without_overriding();
    }

    public T setVersion(String str){
        this.version = str;
        return when_do_without_overriding();
    }

    public T setSource(String str){
        this.source = str;
        return when_do_without_overriding();
    }

    /**
     * 上报事件属性
     */
    @Override
    @JProtect
    @Keep
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null or empty strings are skipped, so such fields never appear as keys.
            if (!TextUtils.isEmpty(getAppId())) {
                json.put(ClientConfig.Builder.decodeString(""), getAppId());
            }
            if (!TextUtils.isEmpty(getAdType())) {
                json.put(ClientConfig.Builder.decodeString(""), getAdType());
            }
            if (!TextUtils.isEmpty(getCreativeId())) {
                json.put(ClientConfig.Builder.decodeString(""), getCreativeId());
            }
            if (!TextUtils.isEmpty(getEventName())) {
                json.put(ClientConfig.Builder.decodeString(""), getEventName());
            }
            //network 为空的话，使用 DeviceInfoUtil.getNetwork 的值
            if(!TextUtils.isEmpty(getNetwork())){
                json.put(ClientConfig.Builder.decodeString(""), getNetwork());
            } else {
                json.put(KeyDecoder.decode(""), DeviceInfoUtil.getNetwork());
            }
            // A timestamp of zero or less is left out.
            if (getTimestamp() > 0) {
                json.put(ClientConfig.Builder.decodeString(""), getTimestamp());
            }
            // Codes of zero or below are left out, so setCode(0) and setCode(-1) both produce no
            // key.
            if (getCode() > 0) {
                json.put(ClientConfig.Builder.decodeString(""), getCode());
            }
            if (!TextUtils.isEmpty(getRequestId())) {
                json.put(ClientConfig.Builder.decodeString(""), getRequestId());
            }
            json.put(ClientConfig.Builder.decodeString(""), getState());
            if (!TextUtils.isEmpty(getPlacementId())) {
                json.put(ClientConfig.Builder.decodeString(""), getPlacementId());
            }
            if (!TextUtils.isEmpty(getAdSlot())) {
                json.put(ClientConfig.Builder.decodeString(""), getAdSlot());
            }
            if (!TextUtils.isEmpty(getExtra())) {
                json.put(ClientConfig.Builder.decodeString(""), getExtra());
            }
            if (!TextUtils.isEmpty(getVersion())) {
                json.put(ClientConfig.Builder.decodeString(""), getVersion());
            }
            if (!TextUtils.isEmpty(getSource())) {
                json.put(ClientConfig.Builder.decodeString(""), getSource());
            }
            // Report data comes from AdConfigManager, not from this event, and is attached only
            // when non-empty.
            if (!TextUtils.isEmpty(AdConfigManager.getInstance().getReportData())) {
                json.put(ClientConfig.Builder.decodeString(""), AdConfigManager.getInstance().getReportData());
            }
            // Context info and the device object are attached to every payload, with no emptiness
            // check.
            json.put(ClientConfig.Builder.decodeString(""), ContextInfoUtils.getInfo(SdkManager.getContext()));

            json.put(ClientConfig.Builder.decodeString(""), getDeviceInfo());

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private T when_do_without_overriding() {
        return (T) this;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getAdType() {
        return adType;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getNetwork() {
        return network;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getState() {
        return state;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public String getExtra() {
        return extra;
    }

    @JProtect
    @Keep
    private JSONObject getDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), 1);
            json.put(StringDecoder.decode(""), Build.MODEL);
            json.put(StringDecoder.decode(""), Build.MANUFACTURER);
            json.put(StringDecoder.decode(""), DeviceInfoUtil.getOsVersion());
            json.put(StringDecoder.decode(""), DeviceInfoUtil.getLocale());
            // The advertising ID comes from AdvertisingIdCache, so it reflects whatever value that
            // cache currently holds.
            json.put(StringDecoder.decode(""), AdvertisingIdCache.getInstance().getGaid());
        } catch (Throwable unused) {
        }
        return json;
    }

    public String getSource() {
        return source;
    }
}
