package com.ixtafen.remote_config.callbacks

/**
 * Receives the main API URL together with the parameters, or null when there are none.
 */
interface ParamsCallback {
    fun onParams(mainApiUrl: String, params: Map<String, Any>?)
}
