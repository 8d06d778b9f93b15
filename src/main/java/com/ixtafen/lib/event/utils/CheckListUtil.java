/*
 * Checks logged analytics events against rules read from a bundled JSON asset and keeps a
 * pass/fail record per rule, saved in preferences under "console_check_list". Both public entry
 * points first call loadConfigs, which runs once and merges saved records with a fresh record for
 * every rule title not already saved. checkEvent picks the first rule for the event name whose
 * fixed values all match, applies its placeholder checks, updates that rule's record and saves the
 * whole map. getCheckStatuses turns each rule into a status of 0 (never seen), 1 (seen and check()
 * passes) or 2 (seen and failing).
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;

import com.ixtafen.lib.console.info.CheckStatus;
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

import util.GsonHelper;
import util.PrefsHelper;

public abstract class CheckListUtil {

    /**
     * Rules in asset order; filled once by loadConfigs and only read afterwards.
     */
    private static final List<CheckListConfig> configs;
    /**
     * Records keyed by rule title, so rules sharing a title share one record.
     */
    private static final Map<String, CheckListInfo> infos;
    /**
     * Assigned only inside loadConfigs, which every public method calls before it writes here.
     */
    private static PrefsHelper configStore;
    /**
     * Set to true on the first load attempt whatever its outcome, so a failed load is not retried
     * in the same process.
     */
    private static final AtomicBoolean loaded = new AtomicBoolean(false);

    static {
        configs = new ArrayList<>();
        infos = new HashMap<>();
    }

    /**
     * Returns false only when a matching rule is found and one of its placeholder checks fails. It
     * returns true when no rule matches. Example: rule {"value":"#double#"} on event
     * "ad_impression" with value 1.5 fails the below-one revenue check and returns false.
     */
    public static boolean checkEvent(String eventName, Map parameters) {

        loadConfigs(app.AppContext.getContext());

        // The label lets a differing fixed value jump to the next rule, so only the first rule
        // whose fixed values all match is evaluated.
        configLoop:
        for (CheckListConfig cConfig : configs) {
            if (!cConfig.eventName.equals(eventName)) {
                continue;
            }

            CheckListInfo iInfo = infos.get(cConfig.title);
            if (iInfo == null) {
                continue;
            }

            boolean isAllEqual = true;

            // Collects list-valued keys that are present in the event; they are applied to the
            // record only once the rule is known to match, because a later fixed-value mismatch
            // skips the rule.
            final Map addMap = new HashMap<>();
            for (String pKey : cConfig.parameter.keySet()) {
                Object cPv = cConfig.parameter.get(pKey);
                Object iPv = parameters.get(pKey);

                // A list value only requires the parameter to be present; the rule's own list, not
                // the event's value, is later passed to refresh.
                if (cPv instanceof ArrayList) {

                    if (iPv == null) {
                        isAllEqual = false;
                    } else {
                        addMap.put(pKey, cPv);
                    }

                } else if (cPv instanceof String) {

                    if (cPv.equals("#nonull#")) {

                        if (iPv == null) {
                            isAllEqual = false;
                        }

                    } else if (cPv.equals("#null#")) {

                        // "#null#" is not checked and leaves any earlier failure in place

                    } else if (cPv.equals("#double#")) {

                        // Only a boxed Double passes, so an Integer or String holding a number
                        // fails this check.
                        if (!(iPv instanceof Double)) {
                            isAllEqual = false;
                        } else {
                            double moneyValue = (double) iPv;
                            if (moneyValue <= 0) {
                                isAllEqual = false;
                            } else {
                                // For these revenue events the value must also be below one: 0.002
                                // passes, 1.0 fails. Other events accept any positive double.
                                if (eventName.equalsIgnoreCase("ad_impression")
                                        || eventName.startsWith("Total_Ads_Revenue")
                                        || eventName.equalsIgnoreCase("ad_revenue")) {
                                    if (moneyValue >= 1) {
                                        isAllEqual = false;
                                    }
                                }
                            }
                        }

                    } else if (cPv.equals("#int#")) {

                        // Only a boxed Integer greater than zero passes; a Long or Double fails.
                        if (!(iPv instanceof Integer)) {
                            isAllEqual = false;
                        } else {
                            int moneyValue = (int) iPv;
                            if (moneyValue <= 0) {
                                isAllEqual = false;
                            }
                        }

                    } else {

                        // a differing fixed value means this config does not describe the event
                        if (!cPv.equals(iPv)) {
                            continue configLoop;
                        }
                    }
                }
            }
            // Once isError is set, a later passing event cannot set isPass back to true, and
            // nothing shown clears isError, so one failure stays recorded in the saved map.
            iInfo.isContains = true;
            if (!isAllEqual) {
                iInfo.isError = true;
                iInfo.isPass = isAllEqual;
            } else {
                if (!iInfo.isError) {
                    iInfo.isPass = isAllEqual;
                }
            }


            // Keys are cast to String; each list-valued parameter found in the event is passed to
            // refresh with the rule's list.
            for (Object object : addMap.keySet()) {
                Object value = addMap.get(object);
                String key = (String) object;
                if (key != null) {
                    iInfo.refresh(key, value);
                }
            }

            // The whole map is saved after every evaluated event, keeping the record across
            // restarts.
            configStore.putString("console_check_list", GsonHelper.getGson().toJson(infos));
            return isAllEqual;
        }

        // Also saved when no rule matched, and true is returned so unmatched events do not count
        // as failures.
        configStore.putString("console_check_list", GsonHelper.getGson().toJson(infos));
        return true;
    }

    /**
     * Order matters: saved records are loaded first, then the asset rules, and a fresh record is
     * added only for titles not already saved, so earlier progress wins. An IOException, for
     * example a missing asset, ends loading silently and can leave the rule list empty.
     */
    private static void loadConfigs(Context context) {

        if (loaded.getAndSet(true)) {
            return;
        }

        try {
            configStore = PrefsHelper.getInstance(context);
            String localJson = configStore.getString("console_check_list", null);
            if (localJson != null) {
                Map<String, CheckListInfo> localInfos =
                        GsonHelper.getGson().fromJson(localJson,
                                new TypeToken<Map<String, CheckListInfo>>(){}.getType());
                infos.putAll(localInfos);
            }

            String json;
            try (InputStream assetInput = context.getAssets().open("ixtafen_event_check_list.json")) {
                json = readAsText(assetInput);
            }
            if (json != null && !json.isEmpty()) {
                List<CheckListConfig> configs = GsonHelper.getGson()
                        .fromJson(json, new TypeToken<List<CheckListConfig>>(){}.getType());
                if (configs != null && !configs.isEmpty()) {
                    CheckListUtil.configs.addAll(configs);
                }
            }

            // Each element of every list-valued parameter is registered on the new record with
            // add; getCheckStatuses later relies on info.check() over these entries.
            for (CheckListConfig config : configs) {
                CheckListInfo info = new CheckListInfo();
                info.title = config.title;
                for (String param : config.parameter.keySet()) {
                    Object obj = config.parameter.get(param);
                    if (obj instanceof ArrayList) {
                        ArrayList list = (ArrayList) obj;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            info.add(param, list.get(i));
                        }
                    }
                }
                if (!infos.containsKey(info.title)) {
                    infos.put(info.title, info);
                }
            }
        } catch (IOException ignore) {

        }
    }

    /**
     * Returns one CheckStatus per rule in asset order, named by the rule title and tagged with the
     * event name. A title missing from the records, or a record never marked isContains, gives
     * state 0.
     */
    public static List getCheckStatuses() {

        loadConfigs(app.AppContext.getContext());

        List list = new ArrayList<>();
        for (CheckListConfig config : configs) {
            CheckStatus status = new CheckStatus();
            status.setName(config.title);
            status.setTag(config.eventName);

            if (infos.containsKey(config.title)) {
                CheckListInfo info = infos.get(config.title);
                if (info != null) {
                    if (info.isContains) {
                        if (info.check()) {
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
            list.add(status);
        }

        return list;
    }

    /**
     * Decodes as UTF-8, or returns null when readBytes failed.
     */
    private static String readAsText(InputStream input) {
        byte[] data = readBytes(input);
        if (data != null) {
            return new String(data, StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. Returns null on an IOException;
     * only the internal buffer is closed here, not the input stream.
     */
    public static byte[] readBytes(InputStream input) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            int len;
            byte[] data = new byte[4096];
            while ((len = input.read(data)) != -1) {
                buffer.write(data, 0, len);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
