/*
 * Holds banner placement settings, defaulting to bottom gravity and zero vertical offset, which
 * match the fallbacks QixunHandler.showAd uses.
 */
package com.ixtafen.easy.info

import android.view.Gravity

class AdParameter {

    val qixun = Qixun()

    inner class Qixun {
        /**
         * Qixun Banner广告位置（Gravity）
         * @see Gravity
         */
        var gravity = Gravity.BOTTOM

        /**
         * Qixun Banner广告Y（垂直）方向偏移
         */
        var translationY = 0f
    }

}
