/*
 * Declares a single operation that maps an input Bitmap to a result Bitmap.
 */
package com.bytedance.sdk.component.image2;

import android.graphics.Bitmap;

public interface BitmapTransform {
   Bitmap transform(Bitmap source);
}
