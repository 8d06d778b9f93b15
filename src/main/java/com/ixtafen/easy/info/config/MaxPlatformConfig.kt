package com.ixtafen.easy.info.config

import com.ixtafen.easy.info.SdkPlatformConfig

/**
 * Ad units served through AppLovin MAX.
 */
class MaxPlatformConfig : SdkPlatformConfig()
