package com.ixtafen.remote_config.callbacks

/**
 * Receives the main API URL together with a mutable map of parameters whose values may be null.
 */
interface ParamsCallback {
    fun onParams(mainApiUrl: String, params: HashMap<String, Any?>)
}
