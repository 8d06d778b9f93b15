/*
 * Looks up a component template by id and builds a merged layout JSON from it. The template's
 * default values are overlaid by its "values", all other template keys are copied across, the type
 * is forced to "vessel", and the instance's "values" are laid on top last. resolveComponent finds
 * the matching entry and hands its template to mergeComponentJson, and no state is kept between
 * calls.
 */
package com.bytedance.flexlayout.measure;

import android.text.TextUtils;

import com.bytedance.dynamiclayout.unit.ComponentTable;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentResolver {
    /**
     * Precedence for a key in the result's values, from lowest to highest, is
     * customComponentDefaultValues, then template values, then instance values. For example,
     * defaults {a:1,b:1} with template values {b:2} and instance values {b:3,c:3} give
     * {a:1,b:3,c:3}. On a JSONException the partly filled object is returned rather than null.
     */
    private static JSONObject mergeComponentJson(JSONObject template, JSONObject instance) {
        JSONObject defaultValues;
        JSONObject o = new JSONObject();
        try {
            JSONObject templateDefaults = template.optJSONObject("customComponentDefaultValues");
            // The defaults are copied through a string round trip, so the puts below write into a
            // fresh object and never into the template's own defaults.
            defaultValues = templateDefaults != null ? new JSONObject(templateDefaults.toString()) : new JSONObject();
            JSONObject values = template.optJSONObject("values");
            Iterator<String> valuesIt = values != null ? values.keys() : new JSONObject().keys();
            while (valuesIt.hasNext()) {
                String k3 = valuesIt.next();
                defaultValues.put(k3, values.opt(k3));
            }
            Iterator<String> it2 = template.keys();
            while (it2.hasNext()) {
                String k4 = it2.next();
                // The defaults key is dropped from the output and "values" is replaced by the
                // merged copy. If the template has no "values" key, the result has none either,
                // and the instance values are then skipped at the null check below.
                if (!TextUtils.equals(k4, "customComponentDefaultValues")) {
                    if (TextUtils.equals(k4, "values")) {
                        o.put(k4, defaultValues);
                    } else {
                        o.put(k4, template.opt(k4));
                    }
                }
            }
            o.put("type", "vessel");
            JSONObject values2 = instance.optJSONObject("values");
            JSONObject resultValues = o.optJSONObject("values");
            if (values2 != null && resultValues != null) {
                Iterator<String> itx = values2.keys();
                while (itx.hasNext()) {
                    String k = itx.next();
                    resultValues.put(k, values2.opt(k));
                }
            }
            return o;
        } catch (JSONException e) {
            return o;
        }
    }

    /**
     * Returns null for a null or empty table, when no id matches, or when the match has no
     * template. Null entries are skipped and the first matching entry wins.
     */
    public JSONObject resolveComponent(List<ComponentTable.ComponentEntry> componentTable, int componentId, JSONObject values) {
        ComponentTable.ComponentEntry ce = null;
        if (componentTable == null || componentTable.size() <= 0) {
            return null;
        }
        Iterator<ComponentTable.ComponentEntry> iter = componentTable.iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            ComponentTable.ComponentEntry e = iter.next();
            if (e != null && e.id == componentId) {
                ce = e;
                break;
            }
        }
        if (ce != null && ce.template != null) {
            return mergeComponentJson(ce.template, values);
        }
        return null;
    }
}
