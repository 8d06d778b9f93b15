/*
 * Opens the private "ew_analytics" preferences file and wraps it in a PrefsReader.
 */
package com.ixtafen.remote_config.prefs

import android.content.Context

object PrefsProvider {

    fun getPrefs(context: Context): PrefsReader{
        val prefs = context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        return PrefsReader(prefs)
    }

}
