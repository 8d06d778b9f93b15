/*
 * Builds a JSONObject from r for the key list copied from a_2, then replaces its "md" entry with
 * the result of another b_2.a call.
 */
package com.ironsource.environment.a

import com.ironsource.mediationsdk.r

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class b_2 {
    private val mAuctionKeyList = ArrayList(a_2().a)
    private val mGlobalDataReader = r()

    @Throws(JSONException::class)
    fun a(): JSONObject {
        return mGlobalDataReader.getDataByKeys(mAuctionKeyList).apply {
            // A null result from that call leaves the original "md" entry in place.
            com.ironsource.environment.c.b_2.a(optJSONObject("md"))?.let {
                put("md", it)
            }
        }
    }
}
