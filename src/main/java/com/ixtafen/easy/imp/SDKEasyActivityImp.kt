package com.ixtafen.easy.imp

import android.view.ViewGroup

/**
 * What the activity that hosts an SDKEasy instance supplies: the banner container, and a hook told
 * whether a rewarded video is ready.
 */
interface SDKEasyActivityImp {

    /**
     * The container the banner goes into; null when the activity has none yet.
     */
    fun onCreateBanner(): ViewGroup?

    /**
     * isCurrent is true for the most recently created instance.
     */
    fun onVideoCheck(isCurrent: Boolean, hasVideo: Boolean)
}
