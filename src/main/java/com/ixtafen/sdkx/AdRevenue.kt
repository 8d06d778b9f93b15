/*
 * Immutable value holding an ad revenue amount and its currency code.
 */
package com.ixtafen.sdkx

data class AdRevenue(
    val value: Double,
    val currencyCode: String
)
