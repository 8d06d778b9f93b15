package com.ixtafen.nativead

/**
 * Keeps the providers that the native-ad module works with.
 */
object NativeAdManager {

    private val providers = mutableListOf<AdProvider>()

    @JvmStatic
    fun register(provider: AdProvider) {
        providers.add(provider)
    }
}
