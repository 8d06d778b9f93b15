/*
 * Lets an application supply its SdkPlatformConfig on request.
 */
package com.ixtafen.easy.imp

import com.ixtafen.easy.info.SdkPlatformConfig

interface SDKEasyApplicationImp {

    fun onSdkPlatformConfig(): SdkPlatformConfig

}
