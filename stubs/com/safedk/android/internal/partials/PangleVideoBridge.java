// Stand-in for SafeDK's instrumentation bridge of JSON parsing (com.safedk.android.internal.partials):
// the call goes straight on to the Android API it wraps.
package com.safedk.android.internal.partials;

import org.json.JSONException;
import org.json.JSONObject;

public class PangleVideoBridge {

    public static JSONObject jsonObjectInit(String json) throws JSONException {
        return new JSONObject(json);
    }
}
