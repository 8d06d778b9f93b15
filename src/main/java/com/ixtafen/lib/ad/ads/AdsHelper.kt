/*
 * Java-callable static shortcut that returns the banner height reported by getAds().
 */
package com.ixtafen.lib.ad.ads

import com.ixtafen.sdkx.getAds

object AdsHelper {

  @JvmStatic
  inline fun getBannerHeight2(): Int = getAds().getBannerHeight()
}
