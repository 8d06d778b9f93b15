/*
 * Activity base whose getResources always returns a ResourcesX that wraps this activity and is
 * created once, on first use.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

@InternalApi
open class ActivityX : Activity() {

    private val resourcesX: ResourcesX by lazy { ResourcesX(this) }

    override fun getResources(): Resources {
        return resourcesX
    }
}
