/*
 * loadEventChecks reads the app id from the manifest meta-data EAS_APP_ID and parses the asset
 * named after it. It builds one EventCheckInfo per name in data.custom_event, listing the f_en
 * names of its properties. It then marks each check as passing when an event collected by
 * EventManager has that name and carries every listed parameter.
 */
package com.ixtafen.lib.event.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.EventCheckInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCheckManager {
    /**
     * Returns null when the meta-data or the EAS_APP_ID key is absent, or when the package lookup
     * fails.
     */
    @Nullable
    public static String readAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle meta = appInfo.metaData;
                if (meta != null && meta.containsKey("EAS_APP_ID")) {
                    return meta.getString("EAS_APP_ID");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilt on each loadEventChecks call that finds an app id; left untouched when the id is
     * missing or empty.
     */
    private static final java.util.List<EventCheckInfo> eventChecks = new ArrayList<>();

    @Nullable
    public static byte[] readBytes(@NonNull InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        } catch (IOException ee) {
            ee.printStackTrace();
            return null;
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * version, create_time, app_id and data are read before any check is added, so a missing one
     * throws JSONException and leaves the list empty. A missing asset likewise leaves it empty,
     * and the matching loop below still runs over the list.
     */
    public static void loadEventChecks(Context context) {
        String appId = readAppId(context);
        if (appId == null || appId.isEmpty()) return;
        try {
            eventChecks.clear();
            InputStream inputStream = context.getAssets().open(appId + ".json");
            String json = readString(inputStream);
            inputStream.close();
            if (json != null && !json.isEmpty()) {
                JSONObject info = new JSONObject(json);
                String version = info.getString("version");
                long createTime = info.getLong("create_time");
                String appId2 = info.getString("app_id");
                JSONObject data = info.getJSONObject("data");
                JSONObject userCustomProp = data.optJSONObject("user_custom_prop");
                JSONArray customEvent = data.optJSONArray("custom_event");
                if (customEvent != null) {
                    JSONObject customProp = data.optJSONObject("custom_prop");
                    // Checks are created only when custom_prop exists. A name with no custom_prop
                    // entry gets an empty parameter list, so it passes as soon as one collected
                    // event has that name.
                    if (customProp != null) {
                        for (int i = 0; i < customEvent.length(); i++) {
                            String eventName = customEvent.getString(i);
                            EventCheckInfo eventCheck = new EventCheckInfo();
                            eventCheck.eventName = eventName;
                            if (customProp.has(eventName)) {
                                JSONArray eventProps = customProp.optJSONArray(eventName);
                                if (eventProps != null) {
                                    for (int ii = 0; ii < eventProps.length(); ii++) {
                                        JSONObject parameter = eventProps.optJSONObject(ii);
                                        if (parameter != null) {
                                            // Properties whose f_zh text contains 弃用 are skipped,
                                            // as are those with an empty f_en.
                                            if (parameter.optString("f_zh").contains("弃用"))
                                                continue;
                                            String parameterName = parameter.optString("f_en");
                                            if (!parameterName.isEmpty()) {
                                                eventCheck.parameters.add(parameterName);
                                            }
                                        }
                                    }
                                }
                            }
                            eventChecks.add(eventCheck);
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // isPass is reset to true for each collected event with the same name, so the last such
        // event decides. For a check on login with [uid, channel], a login with only uid then a
        // login with both ends as a pass. Checks with no collected event keep their default
        // isPass.
        for (EventCheckInfo eventCheck : eventChecks) {
            for (CollectEventInfo.EventInfo eventInfo : EventManager.getCollectInfo().eventInfoList) {
                if (eventCheck.eventName.equals(eventInfo.name)) {
                    eventCheck.isPass = true;
                    for (String parameterName : eventCheck.parameters) {
                        boolean parameterExists = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                            if (parameterName.equals(parameterInfo.name)) {
                                parameterExists = true;
                                break;
                            }
                        }
                        if (!parameterExists) {
                            eventCheck.isPass = false;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Nullable
    private static String readString(@NonNull InputStream inputStream) {
        byte[] bytes = readBytes(inputStream);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }
}
