/*
 * Shared base for the ad handlers, plus a factory that picks one by platform name. The companion's
 * checkHandler tests whether the platform's SDK class is present, and initHandler calls that
 * platform's companion init and echoes the name. createHandler builds the matching instance and
 * falls back to EmptyHandler. Each instance keeps the banner container given to onCreateBanner so
 * that onDestroy can clear it.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.ixtafen.easy.imp.AdHandlerImp
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.easy.utils.Tools

internal abstract class BaseHandler : AdHandlerImp {

    protected var bannerLayout: ViewGroup? = null
    /**
     * Bound to the main looper at construction, so subclasses can post work onto the UI thread
     * from any thread.
     */
    protected val mainHandler = Handler(Looper.getMainLooper())

    protected fun createParams(): ViewGroup.LayoutParams{
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    open fun onCreateBanner(bannerLayout: ViewGroup?, activity: Activity) {
        this.bannerLayout = bannerLayout
    }

    /**
     * Overrides must call super; otherwise the banner views stay attached after destroy.
     */
    @CallSuper
    override fun onDestroy(activity: Activity) {
        bannerLayout?.removeAllViews()
    }

    companion object {


        fun checkHandler(sdkPlatform: String): Boolean {
            return when (sdkPlatform) {
                "qiXun" -> Tools.containsClass("com.ralvodex.sdk.SDKAgent")
                "max" -> Tools.containsClass("com.applovin.sdk.AppLovinSdk")
                else -> false
            }
        }

        fun initHandler(
            app: Application,
            sdkPlatform: String,
            listener: HandlerAdListener
        ): String {
            // Any name other than "qiXun" or "max" initializes nothing and returns "unknown".
            return when (sdkPlatform) {
                "qiXun" -> {
                    QixunHandler.init(app, listener)
                    "qiXun"
                }
                "max" -> {
                    //MAX平台
                    MaxHandler.init(app, listener)
                    "max"
                }
                else -> {
                    "unknown"
                }
            }
        }

        fun createHandler(sdkPlatform: String): BaseHandler {
            return when (sdkPlatform) {
                "max" -> {
                    MaxHandler()
                }
                "qiXun" -> {
                    QixunHandler()
                }
                else -> {
                    EmptyHandler()
                }
            }
        }
    }
}
