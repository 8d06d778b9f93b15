package com.ixtafen.easy.info.config

import com.ixtafen.easy.info.SdkPlatformConfig

/**
 * Ad units served through the ralvodex SDK agent.
 */
class QixunPlatformConfig : SdkPlatformConfig()
