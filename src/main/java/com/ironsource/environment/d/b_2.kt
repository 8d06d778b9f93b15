/*
 * Returns r's values as a JSONObject for the key list from a_2, which is copied into this instance
 * at construction.
 */
package com.ironsource.environment.d

import com.ironsource.mediationsdk.r

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class b_2 {
    private val mInitKeyList = ArrayList(a_2().a)
    private val mGlobalDataReader = r()

    @Throws(JSONException::class)
    fun a(): JSONObject {
        return mGlobalDataReader.getDataByKeys(mInitKeyList)
    }

}
