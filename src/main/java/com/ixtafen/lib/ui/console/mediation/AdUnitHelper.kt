/*
 * Walks every unit in the SDK platform config and hands each unit code of one type ("banner",
 * "video" or "interstitial") to the caller's callback. All three methods share this pattern, and
 * an isHas flag records whether any unit matched. Because of the null fallback, a caller's
 * callback always runs at least once per call and must accept null.
 */
package com.ixtafen.lib.ui.console.mediation

import com.ixtafen.easy.SDKEasy

// 对每个匹配类型的广告位调用 function；若一个都没有，则以 null 调用一次
object AdUnitHelper {
  @JvmStatic
  fun forEachBannerCode(function: (String?) -> Unit) {
    var isHas = false
    SDKEasy.getSdkPlatformConfig().allUnit {
      if (it.type == "banner") {
        function(it.code)
        isHas = true
      }
    }
    if (!isHas) {
      function(null)
    }
  }

  @JvmStatic
  fun forEachVideoCode(function: (String?) -> Unit) {
    var isHas = false
    SDKEasy.getSdkPlatformConfig().allUnit {
      if (it.type == "video") {
        function(it.code)
        isHas = true
      }
    }
    if (!isHas) {
      function(null)
    }
  }

  @JvmStatic
  fun forEachInterstitialCode(function: (String?) -> Unit) {
    var isHas = false
    SDKEasy.getSdkPlatformConfig().allUnit {
      if (it.type == "interstitial") {
        function(it.code)
        isHas = true
      }
    }
    if (!isHas) {
      function(null)
    }
  }
}
