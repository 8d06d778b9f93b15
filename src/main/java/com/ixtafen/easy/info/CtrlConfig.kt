/*
 * Holds the SDK's ad display controls as one shared instance that init fills from a JSON string
 * read through SDKEasyParameter, then answers canShow questions for each section. init copies the
 * parsed non-null sections onto the shared object and marks it initialised only after a successful
 * parse, so later calls return the cached object without parsing again. Each canShow checks its
 * own switch first and then defers to a Ctrl, whose check tests white lists, black lists, and app
 * and Android version ranges against the current device. Until init succeeds, every switch is on
 * and no Ctrl exists, so every canShow returns true.
 */
package com.ixtafen.easy.info

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.ixtafen.easy.SDKEasyMessage
import com.ixtafen.easy.SDKEasyParameter
import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.easy.utils.UserAttributeUtil
import com.ixtafen.lib.core.util.GsonHolder
import com.google.gson.reflect.TypeToken
import java.util.Locale

@Keep
class CtrlConfig {
  companion object {
    /**
     * Shared instance changed in place by init; config and init both hand out this same object.
     */
    private var ctrlConfig = CtrlConfig()
    /**
     * Set only after a config was read and parsed, so a missing or unparsable config leaves it
     * false and the next init call tries again.
     */
    private var isInit = false
    private const val CTRL_MAP_COUNTRY = "country"
    private const val CTRL_MAP_BRAND = "brand"
    private const val CTRL_MAP_MODEL = "model"
    private const val CTRL_MAP_USER_ATT = "userAtt"

    internal val config get() = ctrlConfig

    internal fun init(): CtrlConfig {
      if (!isInit) {
        try {
          // A null result means nothing is stored; the let chain below then skips all assignments
          // and the defaults stay.
          val ctrlConfigJson = SDKEasyParameter.getString("SDKEasy", null)
          // A config that cannot be parsed is treated as missing
          val parsedConfig: OLCtrlConfig? = ctrlConfigJson?.let { configJson ->
            try {
              GsonHolder.getGson().fromJson<OLCtrlConfig>(configJson, object : TypeToken<OLCtrlConfig>() {}.type)
            } catch (e: Exception) {
              null
            }
          }
          // Sections absent from the JSON keep their current values, while switch is copied
          // unconditionally.
          parsedConfig?.let { olCtrlConfig ->
            olCtrlConfig.ctrl?.let { ctrlConfig.ctrl = it }
            olCtrlConfig.insCtrl?.let { ctrlConfig.insCtrl = it }
            olCtrlConfig.videoCtrl?.let { ctrlConfig.videoCtrl = it }
            olCtrlConfig.bannerCtrl?.let { ctrlConfig.bannerCtrl = it }
            ctrlConfig.switch = olCtrlConfig.switch
            isInit = true
            LogUtil.i("Config Init Success!")
            // Listeners are told only on the path where the fields were actually applied.
            SDKEasyMessage.send("sdkEasy_config_init_success", true)
          }
        } catch (e: Exception) {
          // Any other failure is logged and swallowed, and init still returns the current
          // instance.
          LogUtil.exception(e)
        }
      }
      return ctrlConfig
    }
  }

  internal var switch = true
  internal var ctrl: Ctrl? = null
  internal var insCtrl: InsCtrlConfig = InsCtrlConfig()
  internal var videoCtrl: VideoCtrlConfig = VideoCtrlConfig()
  internal var bannerCtrl: BannerCtrlConfig = BannerCtrlConfig()

  fun getInsCtrl(): InsCtrlConfig = insCtrl

  fun getVideoCtrl(): VideoCtrlConfig = videoCtrl

  fun getBannerCtrl(): BannerCtrlConfig = bannerCtrl

  /**
   * Master gate: switch off blocks everything, and with no Ctrl loaded the answer is true.
   */
  fun canShow(context: Context): Boolean {
    return if (switch) {
      ctrl?.check(context) ?: true
    } else false
  }

  @Keep
  inner class Ctrl {
    val whiteMap = mutableMapOf<String, Array<String>>()
    val blackMap = mutableMapOf<String, Array<String>>()
    val appVer = intArrayOf(0, 0)
    val androidVer = intArrayOf(0, 0)

    /**
     * The first failing rule returns false: every white-list key present must match the device, no
     * black-list key may match, then both version ranges must pass. Unknown map keys and empty
     * value arrays are ignored.
     */
    fun check(context: Context): Boolean {
      LogUtil.i("country:${Locale.getDefault().country},brand:${Build.MANUFACTURER},model:${Build.MODEL},userAtt:${UserAttributeUtil.getAttStr()}")
      if (!whiteMap.isNullOrEmpty()) {
        for (key in whiteMap.keys) {
          val keys = whiteMap[key]
          if (!keys.isNullOrEmpty()) {
            if (!ctrlCheckWhileMap(key, keys)) return false
          }
        }
      }
      if (!blackMap.isNullOrEmpty()) {
        for (key in blackMap.keys) {
          val keys = blackMap[key]
          if (!keys.isNullOrEmpty()) {
            if (!ctrlCheckBlackMap(key, keys)) return false
          }
        }
      }
      // Both bounds are read, so the array needs two entries. Two non-negative bounds mean
      // versionCode must lie in min..max, e.g. [10, 20] accepts 15 and rejects 21; otherwise the
      // negated bounds name a range to exclude, e.g. [-10, -20] rejects 10 through 20.
      if (appVer != null && appVer.isNotEmpty()) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val min = appVer[0]
        val max = appVer[1]
        if (min >= 0 && max >= 0) {
          if (packageInfo.versionCode !in min..max) return false
        } else {
          if (packageInfo.versionCode in -min..-max) return false
        }
      }
      // Same include or exclude range rule as appVer, applied to the device SDK_INT.
      if (androidVer != null && androidVer.isNotEmpty()) {
        val min = androidVer[0]
        val max = androidVer[1]
        val ver = android.os.Build.VERSION.SDK_INT
        if (min >= 0 && max >= 0) {
          if (ver !in min..max) return false
        } else {
          if (ver in -min..-max) return false
        }
      }
      return true
    }

    /**
     * Passes only when the device value is in keys; country comes from the default locale, and the
     * comparison is exact and case-sensitive.
     */
    private fun ctrlCheckWhileMap(key: String, keys: Array<String>):Boolean {
      when (key) {
        CTRL_MAP_USER_ATT -> {
          if (!UserAttributeUtil.containUserAtt(keys)) return false
        }
        CTRL_MAP_COUNTRY -> {
          if (!keys.contains(Locale.getDefault().country)) return false
        }
        CTRL_MAP_BRAND -> {
          if (!keys.contains(Build.MANUFACTURER)) return false
        }
        CTRL_MAP_MODEL -> {
          if (!keys.contains(Build.MODEL)) return false
        }
      }
      return true
    }

    /**
     * Mirror of the white-list check: fails as soon as the device value appears in keys.
     */
    private fun ctrlCheckBlackMap(key: String, keys: Array<String>):Boolean {
      when (key) {
        CTRL_MAP_USER_ATT -> {
          if (UserAttributeUtil.containUserAtt(keys)) return false
        }
        CTRL_MAP_COUNTRY -> {
          if (keys.contains(Locale.getDefault().country)) return false
        }
        CTRL_MAP_BRAND -> {
          if (keys.contains(Build.MANUFACTURER)) return false
        }
        CTRL_MAP_MODEL -> {
          if (keys.contains(Build.MODEL)) return false
        }
      }
      return true
    }
  }

  @Keep
  inner class InsCtrlConfig {
    var switch = true
    var offset = 0
    /*插屏信息流的间隔*/
    var step = 0
    var resetAfVideoTime = 0
    var cdTime = 60
    /**
     * init never sets this directly; it arrives together with the whole section object.
     */
    var ctrl: Ctrl? = null
      private set
    /**
     * Same gate as the outer canShow, but using this section's own switch and Ctrl.
     */
    fun canShow(context: Context) = if (switch) ctrl?.check(context) ?: true else false
  }

  @Keep
  inner class VideoCtrlConfig {
    var switch = true
    var ctrl: Ctrl? = null
      private set
    fun canShow(context: Context) = if (switch) ctrl?.check(context) ?: true else false
  }

  @Keep
  inner class BannerCtrlConfig {
    var switch = true
    var ctrl: Ctrl? = null
      private set
    fun canShow(context: Context) = if (switch) ctrl?.check(context) ?: true else false
  }

}
