package com.zaldelia.lib.ixtafen.ads2

import android.app.Activity

/**
 * What follows a refusal of the privacy terms.
 */
object PrivacyDisagreeHandler {

    /**
     * Ads get no consent, and the activity that asked is closed.
     */
    fun handle(activity: Activity) {
        AppLovinPrivacy.setHasUserConsent(false, activity)
        activity.finish()
    }
}
