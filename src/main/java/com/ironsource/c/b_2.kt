/*
 * Exposes three version-style strings as static calls: one from SDKUtils, one constant from a_2,
 * and a literal.
 */
package com.ironsource.c

import com.ironsource.sdk.utils.SDKUtils

class b_2 {

    companion object {
        @JvmStatic
        fun a(): String = SDKUtils.getSDKVersion()

        @JvmStatic
        fun b(): String = com.ironsource.sdk.e.a.a_2.OMID_LIB_VERSION

        @JvmStatic
        fun c(): String = "7"
    }

}
