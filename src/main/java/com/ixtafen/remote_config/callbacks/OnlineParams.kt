/*
 * Looks up an online parameter string by key; the result may be null.
 */
package com.ixtafen.remote_config.callbacks

interface OnlineParams {
    fun getOnlineParam(key: String): String?
}
