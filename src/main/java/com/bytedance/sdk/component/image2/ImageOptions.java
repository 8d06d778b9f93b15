/*
 * Narrows the key-value store contract to String keys and Bitmap values.
 */
package com.bytedance.sdk.component.image2;

import android.graphics.Bitmap;

public interface ImageOptions extends KeyValueStore<String, Bitmap> {
}
