/*
 * Wraps an existing Application so that callers of getApplicationInfo through this object's
 * package manager see an APP_STORE meta-data entry set to Analytics.getChannel(). The base context
 * is attached to the real application, and lifecycle and callback registrations are passed on to
 * it. Only the package manager behaves differently.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle

/**
 * Forwards to the wrapped application, but reports the channel as APP_STORE meta-data
 * through its package manager.
 */
@SuppressLint("MissingSuperCall")
internal class MetaInjectApplication(
    application: Application
) : Application() {

    private val delegate = application

    init {
        // Calling attachBaseContext in init means every Context method not overridden here
        // resolves against the real application's context.
        attachBaseContext(application)
    }

    override fun getPackageManager(): PackageManager {
        // A new wrapper is created on every call, around the base context's package manager.
        return PackageManagerWrapper(super.getPackageManager())
    }


    override fun onConfigurationChanged(newConfig: Configuration) = delegate.onConfigurationChanged(newConfig)
    override fun onCreate() = delegate.onCreate()
    override fun onLowMemory() = delegate.onLowMemory()
    override fun onTerminate() = delegate.onTerminate()
    override fun onTrimMemory(level: Int) = delegate.onTrimMemory(level)
    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) = delegate.registerActivityLifecycleCallbacks(callback)
    override fun registerComponentCallbacks(callback: ComponentCallbacks?) = delegate.registerComponentCallbacks(callback)
    override fun registerOnProvideAssistDataListener(callback: OnProvideAssistDataListener?) = delegate.registerOnProvideAssistDataListener(callback)
    override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) = delegate.unregisterActivityLifecycleCallbacks(callback)
    override fun unregisterComponentCallbacks(callback: ComponentCallbacks?) = delegate.unregisterComponentCallbacks(callback)
    override fun unregisterOnProvideAssistDataListener(callback: OnProvideAssistDataListener?) = delegate.unregisterOnProvideAssistDataListener(callback)

    private class PackageManagerWrapper(delegate: PackageManager) : PackageManagerDelegate(delegate) {

        override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
            val applicationInfo = super.getApplicationInfo(packageName, flags)
            // If the returned info has no meta-data bundle, an empty one is attached so the put
            // always lands in the returned object. Other keys are kept, and any existing APP_STORE
            // value is overwritten.
            val metaData = applicationInfo.metaData ?: Bundle().also {
                applicationInfo.metaData = it
            }
            metaData.putString("APP_STORE", Analytics.getChannel())
            return applicationInfo
        }
    }
}
