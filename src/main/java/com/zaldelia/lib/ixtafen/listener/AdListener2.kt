/*
 * Single-method callback that receives the AdInfo of a loaded ad.
 */
package com.zaldelia.lib.ixtafen.listener

import com.zaldelia.lib.ixtafen.model.AdInfo

interface AdListener2 {

    fun onAdLoaded(adInfo:AdInfo)

}
