package com.ixtafen.easy.info

import androidx.annotation.Keep

/**
 * The remote "SDKEasy" control config as parsed; a section left out stays null.
 */
@Keep
class OLCtrlConfig {
    var switch = true
    var ctrl: CtrlConfig.Ctrl? = null
    var insCtrl: CtrlConfig.InsCtrlConfig? = null
    var videoCtrl: CtrlConfig.VideoCtrlConfig? = null
    var bannerCtrl: CtrlConfig.BannerCtrlConfig? = null
}
