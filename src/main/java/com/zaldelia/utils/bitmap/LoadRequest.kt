/*
 * Mutable settings for one BitmapLoader load. path may be a file path or asset name String, an Int
 * resource id, or a Uri.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class LoadRequest {
    var path: Any? = null
    var options: BitmapFactory.Options? = null
    var maxWidth: Int? = null
    var maxHeight: Int? = null
    var fromAsset: Boolean = false
    var keyResolver: ((Any) -> String?)? = null
    var transformer: ((path: Any, bitmap: Bitmap?) -> Bitmap?)? = null
}
