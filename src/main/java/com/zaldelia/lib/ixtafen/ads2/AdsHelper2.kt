package com.zaldelia.lib.ixtafen.ads2

import android.content.Context

/**
 * Ad work tied to leaving the game.
 */
object AdsHelper2 {

    /**
     * Releases the MAX units that AdManager2 holds for the whole process.
     */
    fun onExit(context: Context) {
        AdManager2.destroyAds()
    }
}
