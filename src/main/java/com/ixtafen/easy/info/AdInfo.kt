/*
 * Mutable ad description passed to listeners; its defaults stand when no SDK ad object is
 * available.
 */
package com.ixtafen.easy.info

class AdInfo {

    var obj: Any? = null

    var type: String = "unknown"

    var platform: String = "unknown"

    var code: String = ""

}
