/*
 * Maps type 1 to "subs"; every other value maps to "inapp-consumable".
 */
package com.zaldelia.ixtafen.timber.billing

object ProductType2 {
    fun getProductType(type: Int): String {
        return when (type) {
            1 -> {
                "subs"
            }

            else -> {
                "inapp-consumable"
            }
        }
    }
}
