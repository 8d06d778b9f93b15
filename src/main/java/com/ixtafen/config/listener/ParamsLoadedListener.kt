/*
 * Callback that config sources fire through a ListenerSet once their parameters are ready to read.
 */
package com.ixtafen.config.listener

interface ParamsLoadedListener {
    fun onParamsLoaded()
}
