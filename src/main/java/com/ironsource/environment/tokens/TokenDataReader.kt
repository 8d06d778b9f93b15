/*
 * Reads the values for the token keys through GlobalDataReader and returns them as a JSONObject
 * whose md entry is replaced by MetadataHelper's result when that result is non-null.
 */
package com.ironsource.environment.tokens

import com.ironsource.environment.volume.MetadataHelper
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

class TokenDataReader {

    @JvmField
    val tokenKeys: Array<String> = TokenKeys.getTokenKeys()
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun readTokenData(): JSONObject {
        return GlobalDataReader.getDataByKeys(tokenKeys).processMetadata()
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun JSONObject.processMetadata(): JSONObject {
            // If getMetadata returns null, md stays unchanged; the object is changed in place and
            // returned.
            MetadataHelper.getMetadata(this.optJSONObject("md"))?.let {
                put("md", it)
            }
            return this
        }
    }

}
