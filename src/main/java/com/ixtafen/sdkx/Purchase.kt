/*
 * Describes one purchase, with a companion that builds it from a JSON string.
 */
package com.ixtafen.sdkx

import org.json.JSONObject

data class Purchase(
    val skuId: String,
    val type: Type,
    val price: String,
    val priceMicros: Long,
    val currencyCode: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long
) {

    enum class Type {
        INAPP, SUBS
    }

    companion object {
        /**
         * Every field is required, so a missing key or a wrong type makes JSONObject throw
         * JSONException. The type string is upper-cased before valueOf, so "inapp" becomes INAPP
         * and "subs" becomes SUBS. Any other value makes valueOf throw IllegalArgumentException.
         */
        fun fromJson(jsonString: String): Purchase {
            val json = JSONObject(jsonString)
            return Purchase(
                skuId = json.getString("skuId"),
                type = Type.valueOf(json.getString("type").uppercase()),
                price = json.getString("price"),
                priceMicros = json.getLong("priceMicros"),
                currencyCode = json.getString("currencyCode"),
                orderId = json.getString("orderId"),
                purchaseToken = json.getString("purchaseToken"),
                purchaseTime = json.getLong("purchaseTime")
            )
        }
    }
}
