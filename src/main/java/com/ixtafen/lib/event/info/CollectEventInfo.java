/*
 * Counts collected tracking events in a three-level tree: events, their parameter names, and each
 * parameter's values as text, every node counting how often it was seen. addEvent and copy lock on
 * the same object, and copy builds a new tree through a Gson round trip, so a snapshot can be read
 * while collection goes on.
 */
package com.ixtafen.lib.event.info;

import androidx.annotation.NonNull;

import com.ixtafen.lib.core.util.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收集到的埋点：事件、参数与参数值的次数，以JSON保存
 */
public class CollectEventInfo {
    public String version;
    public List<EventInfo> eventInfoList = new ArrayList<>();

    public synchronized void addEvent(@NonNull String eventName, @NonNull Map<String, Object> paramMap) {
        EventInfo eventInfo = find(eventInfoList, eventName);
        if (eventInfo == null) {
            eventInfo = new EventInfo();
            eventInfo.name = eventName;
            eventInfoList.add(eventInfo);
        }
        // The event count rises once per call, then each key raises its parameter count and its
        // value's count; calling addEvent("buy", {sku: "a"}) twice leaves buy, sku and "a" each at
        // 2.
        eventInfo.num++;
        for (String key : paramMap.keySet()) {
            ParameterInfo parameterInfo = find(eventInfo.parameterInfoList, key);
            if (parameterInfo == null) {
                parameterInfo = new ParameterInfo();
                parameterInfo.name = key;
                eventInfo.parameterInfoList.add(parameterInfo);
            }
            parameterInfo.num++;
            // Values are compared as text via String.valueOf, so the Integer 1 and the string "1"
            // share one entry and a null value counts as "null".
            String value = String.valueOf(paramMap.get(key));
            ValueInfo valueInfo = find(parameterInfo.valueInfoList, value);
            if (valueInfo == null) {
                valueInfo = new ValueInfo();
                valueInfo.name = value;
                parameterInfo.valueInfoList.add(valueInfo);
            }
            valueInfo.num++;
        }
    }

    public synchronized CollectEventInfo copy() {
        return GsonHolder.getGson().fromJson(GsonHolder.getGson().toJson(this), CollectEventInfo.class);
    }

    /**
     * Linear search by exact name: the first match, or null when none.
     */
    private static <T extends ValueInfo> T find(List<T> list, String name) {
        for (T info : list) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    public static class ValueInfo {
        public String name;
        int num;

        public int getNum() {
            return num;
        }
    }

    public static class ParameterInfo extends ValueInfo {
        public List<ValueInfo> valueInfoList = new ArrayList<>();
    }

    public static class EventInfo extends ValueInfo {
        public List<ParameterInfo> parameterInfoList = new ArrayList<>();
    }
}
