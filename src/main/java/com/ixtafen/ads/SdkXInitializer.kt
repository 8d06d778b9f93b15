/*
 * AndroidX Startup entry point that registers the ads components and Analytics with sdkx. It then
 * initializes Analytics with the application context.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

@InternalApi
internal class SdkXInitializer : Initializer<SdkXInitializer> {
    private fun init(context: Context?) {
        injectAdsComponent(AdsComponents)
        injectSdkXComponent(Analytics)
        // Both components are injected before Analytics.initialize runs.
        Analytics.initialize(context!!.applicationContext as Application)
    }

    override fun create(context: Context): SdkXInitializer {
        init(context)
        return SdkXInitializer()
    }

    /**
     * With no dependencies, this initializer does not wait for any other startup initializer.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
