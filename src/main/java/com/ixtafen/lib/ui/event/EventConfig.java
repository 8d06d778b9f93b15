/*
 * Loads the required-event list from an asset named by the EAS_APP_ID manifest metadata and keeps
 * it in one static map for the process. loadEvents takes event names from data.custom_event and,
 * for each, parameter entries from data.custom_prop whose f_en fields give the required names;
 * getEventMap hands out a copy. Both lock on the class, so a reader never sees the map mid-load.
 */
package com.ixtafen.lib.ui.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The events that the asset "<EAS_APP_ID>.json" lists, each with the parameters it requires, keyed
 * by event name.
 */
class EventConfig {
    private static final Map<String, CheckedEvent> eventMap = new HashMap<>();

    static synchronized void loadEvents(Context context) {
        // Cleared first, so a missing id, asset or data leaves the map empty rather than stale,
        // while a JSON error partway keeps the events parsed before it.
        eventMap.clear();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String appId = info.metaData == null ? null : info.metaData.getString("EAS_APP_ID");
            if (appId == null || appId.isEmpty()) return;
            String json;
            try (InputStream inputStream = context.getAssets().open(appId + ".json")) {
                json = IIxtafenEventCheckedActivity.readString(inputStream);
            }
            if (json == null || json.isEmpty()) return;
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONArray customEvent = data.optJSONArray("custom_event");
            JSONObject customProp = data.optJSONObject("custom_prop");
            if (customEvent == null) return;
            for (int i = 0; i < customEvent.length(); i++) {
                CheckedEvent event = new CheckedEvent();
                event.eventName = customEvent.getString(i);
                // An event without a custom_prop entry is still kept, with no required parameters;
                // entries that are not objects or lack f_en are skipped.
                JSONArray params = customProp == null ? null : customProp.optJSONArray(event.eventName);
                for (int j = 0; params != null && j < params.length(); j++) {
                    JSONObject param = params.optJSONObject(j);
                    String name = param == null ? "" : param.optString("f_en");
                    if (!name.isEmpty()) event.requiredParams.add(name);
                }
                // With duplicate names in custom_event, the later one replaces the earlier.
                eventMap.put(event.eventName, event);
            }
        } catch (PackageManager.NameNotFoundException | IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    static synchronized Map<String, CheckedEvent> getEventMap() {
        return new HashMap<>(eventMap);
    }
}
