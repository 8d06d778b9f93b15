/*
 * Collects the ad units for one ad platform and filters them by country before use. Companion
 * factories create the platform subclasses with their sdkPlatform tag set, callers register units
 * through addAdUnit, and checkAdUnit(country) then removes units whose country lists reject that
 * country. foreachUnit and getUnitByType search the units still held, so they see the filtered
 * list only after checkAdUnit has run.
 */
package com.ixtafen.easy.info

import com.ixtafen.easy.info.config.MaxPlatformConfig
import com.ixtafen.easy.info.config.QixunPlatformConfig
import com.ixtafen.easy.info.config.TopOnPlatformConfig
import com.ixtafen.easy.utils.Tools
import com.ixtafen.lib.core.IxtafenSdk2
import com.ixtafen.lib.log.IxtafenLog

open class SdkPlatformConfig {

  /**
   * Keeps registration order; the same unit can be added more than once.
   */
  private val unitList = mutableListOf<AdUnit>()

  fun allUnit(function: (AdUnit) -> Unit) {
    unitList.forEach { function(it) }
  }

  companion object {

    @JvmStatic
    fun toMaxSdk(): MaxPlatformConfig {
      return MaxPlatformConfig().apply {
        this.sdkPlatform = "max"
      }
    }

    @JvmStatic
    fun toQixunSdk(): QixunPlatformConfig {
      return QixunPlatformConfig().apply {
        this.sdkPlatform = "qiXun"
      }
    }

    @JvmStatic
    fun toTopOnPlatformConfig(appId: String, appKey: String): TopOnPlatformConfig {
      return TopOnPlatformConfig().apply {
        this.sdkPlatform = "topOn"
        this.appId = appId
        this.appKey = appKey
      }
    }
  }

  var isDebug = false

  var sdkPlatform = "unknown"

  fun addAdUnit(type: String): AdUnit {
    val adUnit = AdUnit()
    adUnit.type = type
    unitList.add(adUnit)
    return adUnit
  }

  fun addAdUnit(type: String, code: String): AdUnit {
    val adUnit = AdUnit()
    adUnit.type = type
    adUnit.code = code
    unitList.add(adUnit)
    return adUnit
  }

  /**
   * Adds the given instance itself and returns it, so callers can keep configuring it.
   */
  fun addAdUnit(adUnit: AdUnit) = adUnit.apply {
    unitList.add(this)
  }

  fun checkAdUnit(country: String) {
    // Walks backwards so that removeAt does not shift the indices still to be visited.
    for (index in unitList.indices.reversed()) {
      val unit = unitList[index]
      if (!checkAdUnit(unit, country)) {
        unitList.removeAt(index)
        if (IxtafenSdk2.isDebug()) {
          IxtafenLog.logLibInfo("SdkEasy", "【$country】【不能初始化】${Tools.getMosaicString(unit.code)}")
        }
      } else {
        if (IxtafenSdk2.isDebug()) {
          IxtafenLog.logLibInfo("SdkEasy", "【$country】【可以初始化】${Tools.getMosaicString(unit.code)}")
        }
      }
    }
  }

  /**
   * A non-empty white list decides alone and the black list is then ignored; with neither list
   * set, the unit is kept. Both tests are case-insensitive substring checks on the raw string,
   * e.g. a white list of "US,CA" keeps country "us".
   */
  private fun checkAdUnit(unit: AdUnit, country: String): Boolean {
    val countryWhiteList = unit.getParameter("country_white_list").getString("")
    if (countryWhiteList.isNullOrEmpty()) {
      val countryBlackList = unit.getParameter("country_black_list").getString("")
      if (countryBlackList.isNullOrEmpty()) {
        return true
      } else {
        return !countryBlackList.contains(country, true)
      }
    } else {
      return countryWhiteList.contains(country, true)
    }
  }

  internal fun foreachUnit(type: String, function: (AdUnit) -> Unit) {
    unitList.forEach {
      if (it.type == type) {
        function(it)
      }
    }
  }

  /**
   * Returns the first unit of that type in registration order, or null.
   */
  internal fun getUnitByType(type: String) = unitList.find { it.type == type }
}
