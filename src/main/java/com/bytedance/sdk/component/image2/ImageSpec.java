/*
 * A read-only description of a request: cache key, URL, target width and height, and scale type.
 */
package com.bytedance.sdk.component.image2;

import android.widget.ImageView;

public interface ImageSpec {
   String getCacheKey();

   int getHeight();

   String getUrl();

   int getWidth();

   ImageView.ScaleType getScaleType();
}
