/*
 * Decides whether ads may show: false when the in-memory switch is off, or when either stored
 * IxtaFenConfig flag reads true.
 */
package com.zaldelia.lib.ixtafen.ads2

import com.zaldelia.lib.ixtafen.config.IxtaFenConfig

object AdGate {

    private var adsEnabled = true

    fun isAdEnabled(): Boolean {
        if (!adsEnabled) return false
        if (IxtaFenConfig.IS_SUBSCRIBE.getValue<Boolean>()) return false
        if (IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>()) return false
        return true
    }

}
