/*
 * Turns a model n, a tag, a label and optional JSON or map data into a JSON payload, then hands it
 * to the a_2.a_3 builder chain together with a start time and values read from the model. Many
 * public methods only shape the payload and then call one of the two private b overloads, which
 * add model.ac() and model.F() and run the builder; a few build the chain themselves. Deferred
 * work is wrapped in a g_2 task and passed to a(g_2), which either hands it to an executor or runs
 * it on the calling thread, so start times are taken before the task is queued. Map arguments are
 * copied into a JSONObject whose string form is nested under one key, so the entries arrive as
 * text, not as a nested object.
 */
package com.bytedance.sdk.openadsdk.c;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.JProtect;
import com.bytedance.sdk.component.adexpress.widget.FlowLightView;
import com.bytedance.sdk.component.utils.t;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.model.n;
import com.bytedance.sdk.openadsdk.core.p;
import com.bytedance.sdk.openadsdk.core.s;
import com.bytedance.sdk.openadsdk.l.w;
import com.bytedance.sdk.openadsdk.l.x;
import com.safedk.android.internal.partials.PangleVideoBridge;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every member is static and none returns a value to the caller.
 */
public class c_2 {

    /**
     * Payload-free funnel: a fresh JSONObject gets model.ac() and model.F() under two keys, and
     * putOpt skips a key whose value is null. startTime comes from the caller, so the recorded
     * time is the call time even when the task runs later on a worker.
     */
    @Keep
    @JProtect
    private static void b(final long startTime, final Context context, final n model, final String tag, final String label) {
        if (model == null) return;
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.i_2.a_2.case_("")) {

            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), model.ac());
                    jsonObject.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), model.F());
                } catch (JSONException e) {
                    // ignore
                }
                // The chain order here (b tag, c label, f Y(), a Z(), a payload, h aZ()) is
                // repeated by the other direct builders; the final a(null) passes no b.a_2
                // listener.
                new a_2.a_3(startTime).b(tag).c(label).f(model.Y()).a(model.Z()).a(jsonObject).h(model.aZ()).a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
            }
        });
    }


    /**
     * Main funnel. Unlike the overload above, it writes model.ac() and model.F() into the caller's
     * own extraJson, on whatever thread the task runs, so a caller still holding that object can
     * see these keys appear.
     */
    @Keep
    @JProtect
    private static void b(final long startTime, final Context context, final n model, final String tag, final String label, final JSONObject extraJson) {
        if (model == null) {
            return;
        }
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {

                try {
                    // When extraJson is null nothing is added; l.final_ is called with two keys,
                    // and the builder below then receives a null payload.
                    if (extraJson != null) {
                        extraJson.putOpt(com.bytedance.sdk.component.b.a.e_2.new_(""), model.ac());
                        extraJson.putOpt(com.bytedance.sdk.component.b.a.e_2.new_(""), model.F());
                    } else {
                        com.bytedance.sdk.component.utils.l.final_(com.bytedance.sdk.component.b.a.e_2.new_(""), com.bytedance.sdk.component.b.a.e_2.new_(""));
                    }
                } catch (JSONException e) {
                }
                // A JSONException from putOpt leaves the payload partly filled; the builder still
                // runs with it.
                new a_2.a_3(startTime).b(tag).c(label).f(model.Y()).a(model.Z()).a(extraJson).h(model.aZ()).a((com.bytedance.sdk.openadsdk.c.b.a_2) null);

            }
        });
    }


    /**
     * Public entry for a ready payload: a null jsonObject becomes an empty one, so the funnel's
     * null branch is not reached from here. The caller's object is passed through, not copied.
     */
    @Keep
    @JProtect
    public static void c(final Context context, final n model, final String tag, final String label, final JSONObject jsonObject) {
        if (model == null) return;
        JSONObject obj;
        if (jsonObject != null) {
            obj = jsonObject;
        } else {
            obj = new JSONObject();
        }
        b(System.currentTimeMillis(), context, model, tag, label, obj);
    }


    /**
     * Copies each map entry into mapValues and stores mapValues.toString() under one key. Example:
     * a map {a=1} ends up as a single key whose value is the text {"a":1}.
     */
    public static void c(Context context, n model, final String tag, final String label, Map<String, Object> map) {
        if (model == null) return;
        JSONObject reportMap = new JSONObject();
        JSONObject mapValues = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // JSONObject.put replaces an earlier value for the same key and removes the
                    // key when the value is null; a null map key throws JSONException, which skips
                    // the outer key, and the event is still sent with an empty payload.
                    mapValues.put(entry.getKey(), entry.getValue());
                }
            }
            reportMap.put(com.bytedance.a.a.e.b.a_2.const_(""), mapValues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, model, tag, label, reportMap);
    }

    /**
     * Same map-to-string nesting as above but under the d_2.case_ key; any Exception is swallowed,
     * so a failing entry leaves disLikeMap empty.
     */
    public static void d(Context context, n model, final String tag, final String label, final Map<String, Object> map) {
        if (model == null) return;
        JSONObject disLikeMap = new JSONObject();
        try {
            JSONObject dislikeExts = new JSONObject();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    dislikeExts.put(entry.getKey(), entry.getValue());
                }
            }
            disLikeMap.put(com.bytedance.a.a.e.d.d_2.case_(""), dislikeExts.toString());
        } catch (Exception e) {
        }
        b(System.currentTimeMillis(), context, model, tag, label, disLikeMap);
    }

    /**
     * Same nesting again under the t.native_ key; only the outer key differs between these three
     * map variants.
     */
    public static void e(Context context, n model, final String tag, final String label, Map<String, Object> map) {
        if (model == null) return;
        JSONObject networkMap = new JSONObject();
        try {
            JSONObject extras = new JSONObject();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extras.put(entry.getKey(), entry.getValue());
                }
            }
            networkMap.put(t.native_(""), extras.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, model, tag, label, networkMap);
    }

    /**
     * With a JSON argument the payload is one key holding jsonObject.toString(); with null it
     * falls back to the payload-free funnel, which still records ac() and F().
     */
    public static void a(Context context, n model, String tag, String label, JSONObject jsonObject) {
        if (model == null) return;
        if (jsonObject != null) {
            JSONObject req = new JSONObject();
            try {
                req.put(FlowLightView.do__2(""), jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            b(System.currentTimeMillis(), context, model, tag, label, req);
        } else {
            b(System.currentTimeMillis(), context, model, tag, label);
        }
        // Runs on the caller's thread right after the dispatch, in both branches, and only for
        // this label; p.c may therefore run before the queued event task.
        if (FlowLightView.do__2("").equals(label)) {
            p.c(model);
        }
    }

    /**
     * A null jsonObject still sends an event with an empty payload; otherwise its text is nested
     * under the d_2.case_ key.
     */
    public static void b(Context context, n model, String tag, String label, JSONObject jsonObject) {
        if (model == null) return;
        JSONObject jsonObject1 = new JSONObject();
        if (jsonObject != null) {
            try {
                jsonObject1.put(com.bytedance.a.a.e.d.d_2.case_(""), jsonObject.toString());
            } catch (Exception e) {
            }
        }
        b(System.currentTimeMillis(), context, model, tag, label, jsonObject1);
    }

    /**
     * Stricter than its siblings: a null context or jsonObject drops the event entirely. The
     * timestamp argument is stored beside the serialized JSON, while the builder's start time is
     * still the current time.
     */
    public static void a(Context context, n model, String tag, String label, JSONObject jsonObject, long timestamp) {
        if (model == null) return;
        if (context == null || jsonObject == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put(FlowLightView.do__2(""), jsonObject.toString());
            data.put(com.bytedance.a.a.e.d.e_2.static_(""), timestamp);
        } catch (Throwable e) {
        }
        b(System.currentTimeMillis(), context, model, tag, label, data);
    }

    /**
     * Map variant under the e_2.new_ key; any Throwable is passed as text to l.this_, and the
     * event goes out with whatever json holds.
     */
    public static void a(Context context, n model, String tagx, String labelx, Map<String, Object> map) {
        if (model == null) return;
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    req.put(entry.getKey(), entry.getValue());
                }
            }
            json.put(com.bytedance.sdk.component.b.a.e_2.new_(""), req.toString());
        } catch (Throwable e) {
            com.bytedance.sdk.component.utils.l.this_(e.toString());
        }
        b(System.currentTimeMillis(), context, model, tagx, labelx, json);
    }

    /**
     * Stores result under a fixed key and sends it with a fixed label; the context comes from
     * core.m.a() instead of a parameter.
     */
    public static void a(n model, String tag, long result) {
        if (model == null) return;
        JSONObject obj = new JSONObject();
        try {
            obj.put(com.bytedance.sdk.component.b.a.i_2.a_2.case_(""), result);
        } catch (Exception e) {
        }
        b(System.currentTimeMillis(), com.bytedance.sdk.openadsdk.core.m.a(), model, tag, com.bytedance.sdk.component.b.a.i_2.a_2.case_(""), obj);
    }

    /**
     * The fixed e_2.new_ value goes to the builder as tag, and the caller's tag becomes the label.
     * The map is serialized on the task thread, so changes made to it after this call returns can
     * still show up in the payload.
     */
    public static void a(final n model, final String tag, final long result, final Map<String, Object> map) {
        if (model == null) return;
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.e_2.new_("")) {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    // -1 is a sentinel: with it the numeric key is left out. Example: b(model,
                    // tag, map) passes -1, so its payload carries only the map string.
                    if (result != -1L) {
                        json.put(com.bytedance.sdk.component.b.a.e_2.new_(""), result);
                    }
                    JSONObject exext = new JSONObject();
                    if (map != null) {
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            exext.put(entry.getKey(), entry.getValue());
                        }
                    }
                    json.put(com.bytedance.sdk.component.b.a.e_2.new_(""), exext.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Goes straight to the builder rather than the private funnel, so model.F() is not
                // added to json here, and ac() is set through e(...) instead.
                c_2.a(startTime, model, com.bytedance.sdk.component.b.a.e_2.new_(""), tag, json, null, null);
            }
        });

    }

    /**
     * Shortcut for the map-only form of the method above, fixing result at the -1 sentinel.
     */
    public static void b(final n model, final String tag, final Map<String, Object> map) {

        if (model == null) return;
        a(model, tag, -1L, map);
    }

    /**
     * Unlike most siblings, jsonObject is nested as an object via putOpt, not as its string; a
     * null jsonObject leaves only result.
     */
    public static void b(Context context, n model, String tag, String label, long result, JSONObject jsonObject) {
        if (model == null) return;
        JSONObject json = new JSONObject();
        try {
            json.put(com.bytedance.a.a.e.d.e_2.static_(""), result);
            if (jsonObject != null) {
                json.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), jsonObject);
            }
        } catch (Exception e) {
        }
        b(System.currentTimeMillis(), context, model, tag, label, json);
    }

    /**
     * Map variant under the f_2.native_ key; a JSONException skips that key and sends an empty
     * payload.
     */
    public static void b(Context context, n model, String tag, String label, Map<String, Object> map) {
        if (model == null) return;
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    req.put(entry.getKey(), entry.getValue());
                }
            }
            json.put(com.bytedance.sdk.component.b.a.f_2.native_(""), req.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, model, tag, label, json);
    }

    /**
     * Drops the event when context or jsonObject is null; otherwise result and the serialized
     * jsonObject go under two FlowLightView keys.
     */
    public static void a(Context context, n model, String tag, String label, long result, JSONObject jsonObject) {
        if (model == null) return;
        if (context == null || jsonObject == null) return;

        JSONObject json = new JSONObject();
        try {
            json.put(FlowLightView.do__2(""), result);
            json.put(FlowLightView.do__2(""), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, model, tag, label, json);
    }

    /**
     * result and size go in as numbers and the map as a serialized object; any Throwable stops
     * filling json, but the event is still sent.
     */
    public static void a(Context context, n model, String tag, String label, long result, int size, Map<String, Object> map, f_2 callback) {
        if (model == null) return;
        JSONObject json = new JSONObject();
        JSONObject jsCon = new JSONObject();
        try {
            json.put(FlowLightView.do__2(""), result);
            json.put(FlowLightView.do__2(""), size);
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    jsCon.put(entry.getKey(), entry.getValue());
                }
            }
            // For either of the two matching labels the callback sees jsCon before it is
            // serialized, so whatever it puts into jsCon ends up in the payload; for other labels
            // the callback is not called.
            if (FlowLightView.do__2("").equals(label) || FlowLightView.do__2("").equals(label)) {
                if (callback != null) {
                    callback.a(jsCon);
                }
            }
            json.put(FlowLightView.do__2(""), jsCon.toString());
        } catch (Throwable th) {
        }
        b(System.currentTimeMillis(), context, model, tag, label, json);
    }

    /**
     * Builds the load-style payload on the task thread: result.a() plus the timeout flag, the
     * optional miss value, the map entries and model.g() are serialized under one key, then ac(),
     * an age in seconds and F() are added at the top level. After the builder runs, a.c_2.a may
     * receive k.a_2.a(model.S(), true), and p.c(model) runs, each only for its own label. The null
     * model check happens inside the task, after the task is created.
     */
    @Keep
    @JProtect
    public static void a(final Context context, final String label, final n model, final com.bytedance.sdk.openadsdk.core.model.g_2 result,
                         final String tag, final boolean isTimeout, final Map<String, Object> map, final int missCachedAdStr) {
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.e_2.new_("")) {
            @Override
            public void run() {
                if (model == null) return;
                if (context == null) {
                    com.bytedance.sdk.openadsdk.core.m.a();
                }

                JSONObject json = new JSONObject();
                try {

                    if (result != null) {
                        JSONObject jsCon = result.a();
                        jsCon.put(FlowLightView.do__2(""), isTimeout);
                        // Only 1 and 2 are stored; 0, 3 or a negative value leaves the key out.
                        if (missCachedAdStr >= 1 && missCachedAdStr <= 2) {
                            jsCon.put(FlowLightView.do__2(""), missCachedAdStr);
                        }
                        if (map != null) {
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                // Map entries are written after the timeout flag and the miss
                                // value, so a map key equal to one of those keys replaces it;
                                // model.g() is written last and wins over the map.
                                jsCon.put(entry.getKey(), entry.getValue());
                            }
                        }
                        jsCon.put(FlowLightView.do__2(""), model.g());
                        json.put(FlowLightView.do__2(""), jsCon.toString());
                    }
                    json.putOpt(FlowLightView.do__2(""), model.ac());
                    // Age of the model: current seconds minus model.aX(), clamped at zero.
                    // Example: 1000 and an aX() of 990 give 10.0; an aX() of 1005 gives -5, which
                    // is stored as 0.
                    double nowx = System.currentTimeMillis() / 1000;
                    double nowy = model.aX();

                    float stv = (float) (nowx - nowy);
                    json.putOpt(FlowLightView.do__2(""), (stv > 0 ? stv : 0));
                    json.putOpt(FlowLightView.do__2(""), model.F());

                } catch (JSONException e) {
                }
                new a_2.a_3(startTime).b(tag).c(label).f(model.Y()).a(model.Z()).a(json).h(model.aZ()).a((com.bytedance.sdk.openadsdk.c.b.a_2) null);

                // The extra a.c_2.a call needs a non-empty j_2.a result for the context from
                // core.m.a(), whatever the context argument is.
                if (!TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.j_2.a(com.bytedance.sdk.openadsdk.core.m.a()))) {

                    if (FlowLightView.do__2("").equals(label)) {
                        com.bytedance.sdk.openadsdk.c.a.c_2.a(com.bytedance.sdk.openadsdk.k.a_2.a(model.S(), true));
                    }
                }
                if (FlowLightView.do__2("").equals(label)) {
                    p.c(model);
                }
            }
        });

    }

    /**
     * The boolean becomes 1 for true and 2 for false inside a nested JSON string, and time is
     * stored beside it as a number; the null model check runs inside the task.
     */
    public static void a(final Context context, final n model, final String tag, final long time, final boolean result) {
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.e_2.new_("")) {
            @Override
            public void run() {
                if (model == null) return;
                JSONObject resultJson = new JSONObject();
                JSONObject json = new JSONObject();
                try {
                    resultJson.put(com.bytedance.a.a.e.d.e_2.static_(""), result ? 1 : 2);
                    json.put(com.bytedance.a.a.e.d.e_2.static_(""), resultJson.toString());
                    json.put(com.bytedance.a.a.e.d.e_2.static_(""), time);
                } catch (Throwable e) {
                    com.bytedance.sdk.component.utils.l.this_(e.toString());
                }
                c_2.b(System.currentTimeMillis(), context, model, tag, com.bytedance.a.a.e.d.e_2.static_(""), json);
            }
        });
    }

    /**
     * Records model.x().getNativeAdType() and model.g() as a JSON string; if x() returns null the
     * exception is caught and the event goes out with an empty payload.
     */
    public static void b(final Context context, final n model, final String tag) {
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.e_2.new_("")) {
            @Override
            public void run() {
                if (model == null) return;
                JSONObject adInfo = new JSONObject();
                JSONObject json = new JSONObject();
                try {
                    adInfo.put(com.bytedance.sdk.component.b.a.a_2.do__2(""), model.x().getNativeAdType());
                    adInfo.put(com.bytedance.sdk.component.b.a.a_2.do__2(""), model.g());
                    json.put(com.bytedance.sdk.component.b.a.a_2.do__2(""), adInfo.toString());
                } catch (Throwable e) {
                    com.bytedance.sdk.component.utils.l.this_(e.toString());
                }
                c_2.b(System.currentTimeMillis(), context, model, tag, com.bytedance.sdk.component.b.a.a_2.do__2(""), json);
            }
        });
    }

    /**
     * Show-style event with a fixed FlowLightView label. On the task thread it calls p.b(model)
     * first, then nests the map plus model.g() and model.f() as a string, adds ac(), the age in
     * seconds and F(), and adds optional video position and replay values. After the builder runs,
     * c_2.b(model) is skipped when model.aC() is true, and s.b() runs last.
     */
    @Keep
    @JProtect
    public static void a(final Context context, final n model, final String tag, final Map<String, Object> map, final Double replayRate) {
        if (model == null) return;
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.a_2.do__2("")) {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    p.b(model);
                    json = new JSONObject();
                    JSONObject dev = new JSONObject();
                    if (map != null) {
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            dev.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // g() and f() are written after the map entries, so they replace any map
                    // values under the same keys.
                    dev.put(FlowLightView.do__2(""), model.g());
                    dev.put(FlowLightView.do__2(""), model.f());
                    json.put(FlowLightView.do__2(""), dev.toString());
                    json.putOpt(FlowLightView.do__2(""), model.ac());
                    double nowx = System.currentTimeMillis() / 1000;
                    double nowy = model.aX();
                    float stv = (float) (nowx - nowy);
                    json.putOpt(FlowLightView.do__2(""), (stv > 0 ? stv : 0));
                    json.putOpt(FlowLightView.do__2(""), model.F());

                    String videoPlayPostion = model.s();

                    // The position string is scaled by 100000 and rounded: "0.25" gives 25000. An
                    // unparsable string is caught and stored as 0 instead.
                    if (!(TextUtils.isEmpty(videoPlayPostion)) && !(TextUtils.isEmpty(videoPlayPostion))) {
                        try {
                            int np = Math.round(Float.parseFloat(videoPlayPostion) * 100000.0F);
                            json.put(FlowLightView.do__2(""), np);
                        } catch (Throwable e) {
                            json.put(FlowLightView.do__2(""), 0);
                            e.printStackTrace();
                        }
                    }


                    if (model.aj() != null) {
                        try {
                            Object object = model.aj().get(FlowLightView.do__2(""));
                            // Replay data is added only when the aj() value under this key parses
                            // to 2; a non-numeric value throws, is caught, and no replay key is
                            // written.
                            if (object != null && Integer.parseInt(object.toString()) == 2) {
                                // A caller-supplied replayRate wins over the value stored in aj();
                                // both are scaled by 100000, so 0.5 becomes 50000.
                                if (replayRate != null) {
                                    json.put(FlowLightView.do__2(""), Math.round(replayRate * 100000.0));
                                } else {
                                    Object object2 = model.aj().get(FlowLightView.do__2(""));
                                    if (object2 != null) {
                                        json.put(FlowLightView.do__2(""), Math.round(Double.parseDouble(object2.toString()) * 100000.0));
                                    }
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                    // i_2.a runs only if every put above succeeded, since a JSONException jumps
                    // past it.
                    i_2.a(model, tag);
                } catch (JSONException e) {
                }
                // The builder runs even when the try block failed part way, sending whatever json
                // holds at that point.
                new a_2.a_3(startTime).b(tag).c(FlowLightView.do__2("")).f(model.Y()).a(model.Z()).a(json).h(model.aZ()).a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
                if (!model.aC()) {
                    c_2.b(model);
                }
                s.b();
            }
        });

    }

    /**
     * Passes k.a_2.a(model.R(), true) to a.c_2.a, but only when j_2.a returns a non-empty string
     * for the context from core.m.a(). There is no null check here, so model must be non-null.
     */
    public static void b(n model) {
        if (!TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.j_2.a(com.bytedance.sdk.openadsdk.core.m.a()))) {

            com.bytedance.sdk.openadsdk.c.a.c_2.a(com.bytedance.sdk.openadsdk.k.a_2.a(model.R(), true));
        }
    }

    /**
     * Does nothing when context is null or core.m.c().H() returns false; both checks happen inside
     * the task, after startTime is taken.
     */
    @Keep
    @JProtect
    public static void a(final Context context, final n model, final String label, final x result) {
        if (model == null) return;
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(FlowLightView.do__2("")) {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }

                if (!com.bytedance.sdk.openadsdk.core.m.c().H()) {
                    return;
                }

                JSONObject json = new JSONObject();
                try {
                    // A null result makes result.c() throw; the Throwable is caught, and the
                    // payload stays empty.
                    json.put(com.bytedance.a.a.e.b.a_2.const_(""), result.c());
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Derives a second label from the first: each matched value maps to a fixed one,
                // and any other label gives an empty string. label must be non-null, since
                // label.equals is called on it.
                String labCre;
                if (label.equals(t.native_(""))) {
                    labCre = t.native_("");
                } else if (label.equals(t.native_(""))) {
                    labCre = t.native_("");
                } else if (label.equals(t.native_(""))) {
                    labCre = com.bytedance.a.a.e.b.a_2.const_("");
                } else if (label.equals(t.native_(""))) {
                    labCre = com.bytedance.a.a.e.b.a_2.const_("");
                } else if (label.equals(t.native_(""))) {
                    labCre = com.bytedance.a.a.e.b.a_2.const_("");
                } else if (label.equals(com.bytedance.a.a.e.b.a_2.const_(""))) {
                    labCre = com.bytedance.a.a.e.b.a_2.const_("");
                } else {
                    labCre = "";
                }

                // The caller's label goes in as tag, and the derived labCre as label.
                c_2.b(startTime, context, model, label, labCre, json);
            }
        });
    }

    /**
     * This overload and the next one only forward to the payload-free funnel with the current
     * time; their bodies are identical.
     */
    public static void a(Context context, n model, String tag, String label) {
        if (model == null) return;
        b(System.currentTimeMillis(), context, model, tag, label);
    }

    public static void b(Context context, n model, String tag, String label) {
        if (model == null) return;
        b(System.currentTimeMillis(), context, model, tag, label);
    }

    /**
     * value is wrapped twice, with labelData nested as an object, not a string; a null value
     * leaves labelData empty, but the outer key is still written.
     */
    public static void a(n model, String tag, String value) {
        if (model == null) return;
        JSONObject jsonObject = new JSONObject();
        JSONObject labelData = new JSONObject();
        try {
            labelData.putOpt(FlowLightView.do__2(""), value);
            jsonObject.putOpt(FlowLightView.do__2(""), labelData);
        } catch (JSONException e) {
        }
        b(System.currentTimeMillis(), com.bytedance.sdk.openadsdk.core.m.a(), model, tag, FlowLightView.do__2(""), jsonObject);
    }

    /**
     * Takes an external payload json that may already carry a label string. That string is parsed
     * back into labelData, an e_2.e(context) value is added unless label equals one specific key,
     * and the text is written back together with tag. For that key the task also calls p.c(model),
     * adds an age from the time string in json, and may call a.c_2.a with model.S().
     */
    @Keep
    @JProtect
    public static void a(final n model, final String eventType, final String tag, final String label, final long adId, final long extValue, final JSONObject json) {
        if (model == null) return;
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {
                if (json != null) {
                    JSONObject labelData = new JSONObject();
                    try {
                        // optString with a null fallback: when there is no label string, labelData
                        // stays a new empty object.
                        String labelString = json.optString(com.bytedance.sdk.component.f.d.d_2.try_(""), null);
                        if (labelString != null) {
                            labelData = PangleVideoBridge.jsonObjectInit(labelString);
                        }
                        if (!com.bytedance.sdk.component.f.d.d_2.try_("").equals(label)) {
                            labelData.put(com.bytedance.sdk.component.f.d.d_2.try_(""),
                                    com.bytedance.sdk.openadsdk.l.e_2.e(com.bytedance.sdk.openadsdk.core.m.a()).toString());
                        }
                        json.put(com.bytedance.sdk.component.f.d.d_2.try_(""), labelData.toString());
                        json.put(com.bytedance.sdk.component.f.d.d_2.try_(""), tag);
                        if (com.bytedance.sdk.component.f.d.d_2.try_("").equals(label)) {
                            p.c(model);
                            String time = json.optString(com.bytedance.sdk.component.f.d.d_2.try_(""));
                            // n.s(time) is subtracted from current seconds, and the difference is
                            // clamped at zero, as in the other age fields.
                            double nowx = System.currentTimeMillis() / 1000;
                            double nowy = n.s(time);
                            float stv = (float) (nowx - nowy);
                            json.putOpt(com.bytedance.sdk.component.f.d.d_2.try_(""), (stv > 0 ? stv : 0));
                            if (!TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.j_2.a(com.bytedance.sdk.openadsdk.core.m.a()))) {
                                if (model != null) {
                                    com.bytedance.sdk.openadsdk.c.a.c_2.a(com.bytedance.sdk.openadsdk.k.a_2.a(model.S(), true));
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // Unlike the other builders, this chain sets d(eventType) and uses adId and
                // extValue as strings for f and g instead of model values; json is passed even
                // when it is null.
                new a_2.a_3(startTime).d(eventType).b(tag).c(label).f(String.valueOf(adId)).g(String.valueOf(extValue)).a(model.Z()).a(json)
                        .h(model.aZ()).a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
                if (com.bytedance.sdk.component.utils.l.import_()) {
                    com.bytedance.sdk.component.utils.l.final_(com.bytedance.sdk.component.f.d.d_2.try_(""),
                            com.bytedance.sdk.component.f.d.d_2.try_(""));
                }
            }
        });
    }

    /**
     * Direct builder call used by the deferred paths: it sets f, h, e and a from the model, then
     * tag, label and the payload, and passes the given listener on where most other paths pass
     * null. It runs on the caller's thread, without going through a(g_2).
     */
    public static void a(long startTime, n model, String tag, String label, JSONObject jsonObject, f_2 callback, com.bytedance.sdk.openadsdk.c.b.a_2 listener) {
        if (model == null) return;

        new a_2.a_3(startTime).f(model.Y()).h(model.aZ()).e(model.ac())
                .a(model.Z()).b(tag).c(label).a(jsonObject).a(listener);
    }

    /**
     * The caller's map is changed: the entry under one e_2.static_ key is removed inside the task.
     * A Long value there goes to its own payload key; any other type, including Integer, or a
     * missing entry gives 0. Example: removing 5L stores 5, while removing an Integer 5 stores 0.
     * A null or empty map sends a payload-free event with the i_2.a_2 label instead.
     */
    @Keep
    @JProtect
    public static void a(final n model, final String tag, final Map<String, Object > map) {
        final long startTime = System.currentTimeMillis();
        if (model == null) return;
        a(new com.bytedance.a.a.f.g_2(FlowLightView.do__2("")) {
            @Override
            public void run() {
                Context context = com.bytedance.sdk.openadsdk.core.m.a();
                JSONObject jsonObject = new JSONObject();
                if (map != null && map.size() > 0) {
                    try {
                        JSONObject labelData = new JSONObject();
                        labelData.put(com.bytedance.a.a.e.d.e_2.static_(""), com.bytedance.sdk.openadsdk.l.e_2.e(context).toString());
                        // An unmodifiable map throws here; the Exception is caught, and the event
                        // goes out with an empty jsonObject.
                        Object removedValue = map.remove(com.bytedance.a.a.e.d.e_2.static_(""));
                        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            labelData.put(entry.getKey(),entry.getValue());
                        }
                        if (removedValue instanceof Long) {
                            jsonObject.put(com.bytedance.a.a.e.d.e_2.static_(""), removedValue);
                        } else {
                            jsonObject.put(com.bytedance.a.a.e.d.e_2.static_(""), 0);
                        }
                        jsonObject.put(com.bytedance.a.a.e.d.e_2.static_(""), labelData.toString());
                    } catch (Exception e) {
                        // Ignore
                    }
                    c_2.b(startTime, context, model, tag, com.bytedance.a.a.e.d.e_2.static_(""), jsonObject);
                } else {
                    c_2.b(startTime, context, model, tag, com.bytedance.sdk.component.b.a.i_2.a_2.case_(""));
                }
            }
        });
    }

    public static void a(n model) {
    }

    /**
     * Stores the current wall-clock milliseconds inside a nested JSON string and sends it with a
     * fixed label.
     */
    public static void a(n model, String tag) {
        if (model == null) return;
        JSONObject jsonObject = new JSONObject();
        JSONObject labelData = new JSONObject();
        try {
            labelData.put(com.bytedance.sdk.component.b.a.i_2.a_2.case_(""), System.currentTimeMillis());
            jsonObject.put(com.bytedance.sdk.component.b.a.i_2.a_2.case_(""), labelData.toString());
        } catch (Exception e) {
        }
        b(System.currentTimeMillis(), com.bytedance.sdk.openadsdk.core.m.a(), model, tag, com.bytedance.sdk.component.b.a.i_2.a_2.case_(""), jsonObject);
    }

    /**
     * Forwards with a fixed e_2.static_ value as the tag.
     */
    public static void a(Context context, n model) {
        if (model == null) return;
        a(context, model, com.bytedance.a.a.e.d.e_2.static_(""));
    }

    /**
     * labelData holds a fixed string and 0 and is nested as an object; it then goes through the
     * public c overload, which passes this jsonObject on without copying.
     */
    public static void a(Context context, n model, String tag) {
        if (model == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject labelData = new JSONObject();
            labelData.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), com.bytedance.a.a.e.d.e_2.static_(""));
            labelData.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), 0);
            jsonObject.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), labelData);
        } catch (Exception e) {
        }
        c(context, model, tag, com.bytedance.a.a.e.d.e_2.static_(""), jsonObject);
    }

    public static void a(Context context,n model,String label,long duration) {
        if (model == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject labelData = new JSONObject();
            labelData.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), com.bytedance.a.a.e.d.e_2.static_(""));
            labelData.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), 0);
            labelData.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), model.g());
            jsonObject.putOpt(com.bytedance.a.a.e.d.e_2.static_(""), labelData);
            // duration is capped at 600000 ms, so 900000 is sent as 600000 and 120000 is sent as
            // is; negative values pass unchanged.
            jsonObject.put(com.bytedance.a.a.e.d.e_2.static_(""), Math.min(duration, 600000L));
        } catch (Exception e) {
        }
        c(context, model, label, com.bytedance.a.a.e.d.e_2.static_(""), jsonObject);
    }

    /**
     * Only forwards key and value to core.d.c_2.a.
     */
    public static void a(Context context, String key, long value) {
        com.bytedance.sdk.openadsdk.core.d.c_2.a(context, key, value);
    }

    /**
     * A slot with a non-empty bid adm sends nothing; a null slot sends with an empty code id;
     * otherwise the slot's code id is used.
     */
    public static void a(AdSlot slot)
    {
        String event ="";
        if(slot == null){
            event = "";
        }else{
            if(!TextUtils.isEmpty(slot.getBidAdm())){
               return;
            }
            event = slot.getCodeId();
        }
        a(event);
    }

    /**
     * Measures the time since the mark from k_2.c(), builds the model from the JSON string
     * returned by k_2.a(), and takes the tag from k_2.b().
     */
    public static void a(final String codeId)
    {
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.e_2.new_("")) {
            @Override
            public void run() {
                try{
                    JSONObject jsonObject = new JSONObject();
                    JSONObject json = new JSONObject();
                    json.put(FlowLightView.do__2(""),codeId);
                    jsonObject.put(FlowLightView.do__2(""), json.toString());

                    // Example: a mark 300000 ms ago gives 300000, which is sent; a mark 700000 ms
                    // ago or in the future calls k_2.d() and sends nothing.
                    long durationBegin = System.currentTimeMillis() - com.bytedance.sdk.openadsdk.l.k_2.c();
                    if(durationBegin > 10 * 60 * 1000 || durationBegin < 0){
                        // 超过10分钟或为负时重置，不上报
                        com.bytedance.sdk.openadsdk.l.k_2.d();
                        return;
                    }
                    jsonObject.put(FlowLightView.do__2(""), durationBegin);
                    // A null model from b_2.a ends the task without an event; any Throwable in
                    // this block is swallowed.
                    n model = com.bytedance.sdk.openadsdk.core.b_2.a(PangleVideoBridge.jsonObjectInit(com.bytedance.sdk.openadsdk.l.k_2.a()));
                    if(model == null) return;
                    c_2.a(startTime, model, com.bytedance.sdk.openadsdk.l.k_2.b(), FlowLightView.do__2(""), jsonObject, null, null);
                }catch (Throwable e){
                }
            }
        });
    }

    /**
     * Checks imp synchronously: a null imp, or one whose a() is false, sends nothing and creates
     * no task. Inside the task the tag is stored as a payload value, and the caller's label
     * becomes the builder tag, with a fixed label.
     */
    @Keep
    @JProtect
    public static void a(final String tag, final n model, final String label, final f_2 imp) {
        if (model == null) return;
        if (imp == null || !imp.a()) return;
        final long startTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.a_2.do__2("")) {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(com.bytedance.sdk.component.f.d.d_2.try_(""), tag);
                    // imp.b() is serialized with toString() only when it is not null.
                    if (imp != null && imp.b() != null) {
                        jsonObject.put(com.bytedance.sdk.component.f.d.d_2.try_(""), imp.b().toString());
                    }
                } catch (Throwable e) {
                }
                c_2.b(startTime, com.bytedance.sdk.openadsdk.core.m.a(), model, label, com.bytedance.sdk.component.f.d.d_2.try_(""), jsonObject);
            }
        });
    }

    /**
     * Only forwards id and words to the dislike a_2 singleton.
     */
    public static void a(@NonNull String id, List<FilterWord> words) {
        com.bytedance.sdk.openadsdk.dislike.a_2.a().a(id, words);
    }

    /**
     * Dispatch point for every deferred task in this class. A null task is ignored. When w.a()
     * returns true the task goes to the executor from e_2.goto_(); otherwise it runs at once on
     * the calling thread, so the same caller can behave synchronously or asynchronously depending
     * on that check.
     */
    public static void a(com.bytedance.a.a.f.g_2 reportTask) {
        if (reportTask == null) {
            return;
        }

        if (w.a()) {
            com.bytedance.a.a.f.e_2.goto_().execute(reportTask);
        } else {
            reportTask.run();
        }
    }

}
