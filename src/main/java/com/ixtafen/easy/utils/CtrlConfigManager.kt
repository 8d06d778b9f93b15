/*
 * Gives fluent setters that write into the interstitial, video and banner sections of the
 * CtrlConfig passed in. Each get...Manager call wraps the section object that the config returns
 * at that moment. Every setter assigns one field of that section and returns the wrapper, so calls
 * can be chained. The @Keep annotations stop code shrinking from removing or renaming these
 * classes and methods.
 */
package com.ixtafen.easy.utils

import androidx.annotation.Keep
import com.ixtafen.easy.info.CtrlConfig

@Keep
class CtrlConfigManager(private val ctrlConfig: CtrlConfig) {
    @Keep
    fun getInsCtrlManager(): InsCtrlManager {
        return InsCtrlManager(ctrlConfig.insCtrl)
    }

    @Keep
    fun getVideoCtrlManager(): VideoCtrlManager {
        return VideoCtrlManager(ctrlConfig.videoCtrl)
    }

    @Keep
    fun getBannerCtrlManager(): BannerCtrlManager {
        return BannerCtrlManager(ctrlConfig.bannerCtrl)
    }

    /**
     * Example: getInsCtrlManager().setStep(3).setCdTime(10) sets step and cdTime on insCtrl in one
     * chain. Values are stored as given, with no range checks.
     */
    inner class InsCtrlManager(private val ctrl: CtrlConfig.InsCtrlConfig) {
        @Keep
        fun setStep(step: Int): InsCtrlManager {
            ctrl.step = step
            return this
        }

        @Keep
        fun setOffset(offset: Int): InsCtrlManager {
            ctrl.offset = offset
            return this
        }

        @Keep
        fun setResetAfVideoTime(resetAfVideoTime: Int): InsCtrlManager {
            ctrl.resetAfVideoTime = resetAfVideoTime
            return this
        }

        @Keep
        fun setCdTime(cdTime: Int): InsCtrlManager {
            ctrl.cdTime = cdTime
            return this
        }

        @Keep
        fun setSwitch(switch: Boolean): InsCtrlManager {
            ctrl.switch = switch
            return this
        }
    }

    inner class VideoCtrlManager(private val ctrl: CtrlConfig.VideoCtrlConfig) {
        @Keep
        fun setSwitch(switch: Boolean): VideoCtrlManager {
            ctrl.switch = switch
            return this
        }
    }

    inner class BannerCtrlManager(private val ctrl: CtrlConfig.BannerCtrlConfig) {
        @Keep
        fun setSwitch(switch: Boolean): BannerCtrlManager {
            ctrl.switch = switch
            return this
        }
    }
}
