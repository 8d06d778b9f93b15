/*
 * Platform settings with app id, app key and channel, each empty by default.
 */
package com.ixtafen.easy.info.config

import com.ixtafen.easy.info.SdkPlatformConfig

class TopOnPlatformConfig : SdkPlatformConfig() {
    var appId = ""
    var appKey = ""
    var channel = ""
}
