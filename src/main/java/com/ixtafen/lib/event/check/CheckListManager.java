/*
 * checkEvent and getStatuses both call loadConfigs first. Only on the first call, loadConfigs
 * restores the saved results, reads the rule list from the asset, and adds a fresh CheckListInfo
 * for each title not already saved. checkEvent applies the first config for the event whose
 * literal values match, updates its info and saves every info as JSON. getStatuses maps each
 * config to state 0 if it was never matched, 1 if it passed, or 2 if it failed.
 */
package com.ixtafen.lib.event.check;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.info.CheckListConfig;
import com.ixtafen.lib.event.info.CheckListInfo;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Validates tracked events against rules from the asset ixtafen_event_check_list.json and persists
 * per-title results in app prefs under console_check_list. State is static and unsynchronized.
 */
public class CheckListManager {
    /**
     * Rules in asset order; several may share an event name, and checkEvent acts only on the first
     * one whose literal values match.
     */
    private static final List<CheckListConfig> configs = new ArrayList<>();
    /**
     * Results keyed by config title, so configs with the same title share one entry.
     */
    private static final Map<String, CheckListInfo> infos = new HashMap<>();
    /**
     * Set on the first loadConfigs call even if loading then fails with an IOException, so loading
     * is never retried.
     */
    private static final AtomicBoolean loaded = new AtomicBoolean(false);
    private static SharedPrefs store;

    /**
     * Returns false only when the matched config finds a required parameter missing or invalid; an
     * event that matches no config returns true. The infos are saved to prefs on both paths.
     */
    public static boolean checkEvent(String eventName, Map<String, Object> parameters) {
        loadConfigs(IxtafenSdk2.getContext());
        boolean pass = true;
        for (CheckListConfig config : configs) {
            if (config.eventName.equals(eventName)) {
                CheckListInfo info = infos.get(config.title);
                if (info == null) {
                    continue;
                }

                boolean parameterExists = true;
                // a literal value that differs skips this config entirely
                boolean matched = true;
                Map<String, Object> temp = new HashMap<>();
                for (String key : config.parameter.keySet()) {
                    Object value = config.parameter.get(key);
                    Object parameterValue = parameters.get(key);

                    // A list rule only requires the parameter to be present; the rule's own list
                    // is collected in temp and passed to info.refresh below.
                    if (value instanceof ArrayList) {
                        if (parameterValue != null) {
                            temp.put(key, value);
                        } else {
                            parameterExists = false;
                        }
                    } else if (value instanceof String) {
                        if (value.equals("#nonull#")) {
                            if (parameterValue == null) {
                                parameterExists = false;
                            }
                        } else if (value.equals("#null#")) {
                            // a #null# rule places no requirement on the parameter
                        } else if (value.equals("#double#")) {
                            // #double# needs a Double above zero, so Integer 5 or Double 0.0 both
                            // fail; #int# likewise needs an Integer above zero.
                            if(!(parameterValue instanceof Double) || ((Double) parameterValue) <= 0){
                                parameterExists = false;
                            }
                        } else if (value.equals("#int#")) {
                            if(!(parameterValue instanceof Integer) || ((int) parameterValue) <= 0){
                                parameterExists = false;
                            }
                        } else if (!value.equals(parameterValue)) {
                            matched = false;
                            break;
                        }
                    }
                }
                // isError is sticky. After one failing event, a later passing event leaves isPass
                // false, so a title fails from the first bad occurrence onward.
                if (matched) {
                    info.isContains = true;

                    if (!parameterExists) {
                        info.isError = true;
                        info.isPass = parameterExists;
                        pass = false;
                    } else if (!info.isError) {
                        info.isPass = parameterExists;
                    }

                    for (String key : temp.keySet()) {
                        Object value = temp.get(key);
                        if (key != null) {
                            info.refresh(key, value);
                        }
                    }

                    // Only the first matching config is applied; any later configs for the same
                    // event are not checked.
                    store.setString("console_check_list", GsonHolder.getGson().toJson(infos));
                    return pass;
                }
            }
        }
        // Saved even when nothing matched, so the stored JSON always reflects the current infos.
        store.setString("console_check_list", GsonHolder.getGson().toJson(infos));
        return pass;
    }

    private static void loadConfigs(Context context) {
        // getAndSet lets only the first caller load; every later call returns at once, even while
        // that first load is still in progress.
        if(loaded.getAndSet(true))  return;

        try {
            store = SharedPrefs.getAppPrefs(context);
            // Saved infos go in first, so the putIfAbsent check below keeps past results over
            // fresh entries.
            String json = store.readString("console_check_list", null);
            if(json != null){
                TypeToken<Map<String, CheckListInfo>> typeToken = new TypeToken<Map<String, CheckListInfo>> () {};
                Map<String, CheckListInfo> temp = GsonHolder.getGson().fromJson(json, typeToken.getType());
                infos.putAll(temp);
            }

            String checkListJson;
            try (InputStream inputStream = context.getAssets().open("ixtafen_event_check_list.json")) {
                checkListJson = readString(inputStream);
            }
            if (checkListJson != null && !checkListJson.isEmpty()) {
                List<CheckListConfig> configList = GsonHolder.getGson().fromJson(checkListJson, new TypeToken<List<CheckListConfig>>() {
                }.getType());
                if (configList != null && !configList.isEmpty()) {
                    configs.addAll(configList);
                }
            }

            // A fresh info gets every element of each list rule through info.add; it is stored
            // only for titles with no saved entry.
            for (CheckListConfig config : configs) {
                CheckListInfo info = new CheckListInfo();
                info.title = config.title;
                for (String key : config.parameter.keySet()) {
                    Object value = config.parameter.get(key);
                    if (value instanceof ArrayList) {
                        for (int i = 0, size = ((ArrayList) value).size(); i < size; i++) {
                            info.add(key, ((ArrayList) value).get(i));
                        }
                    }
                }
                if (!infos.containsKey(info.title)) {
                    infos.put(info.title, info);
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns one status per config in asset order. A title that has been matched at least once is
     * judged by info.check(); otherwise it reports 0.
     */
    public static List<CheckStatus> getStatuses() {
        loadConfigs(IxtafenSdk2.getContext());
        List<CheckStatus> result = new ArrayList<>();
        for (CheckListConfig configObj : configs) {
            CheckStatus status = new CheckStatus();
            status.setName(configObj.title);
            status.setTag(configObj.eventName);

            if (infos.containsKey(configObj.title)) {
                CheckListInfo info = infos.get(configObj.title);
                if (info != null) {
                    if (info.isContains) {
                        boolean pass = info.check();
                        if (pass) {
                            status.setState(1);
                        } else {
                            status.setState(2);
                        }
                    } else {
                        status.setState(0);
                    }
                }
            } else {
                status.setState(0);
            }
            result.add(status);
        }
        return result;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and returns null on a read error. It leaves
     * the input stream open for the caller to close.
     */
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

    @Nullable
    private static String readString(@NonNull InputStream inputStream) {
        byte[] bytes = readBytes(inputStream);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }
}
