/*
 * A fluent builder in which every setter returns the builder so calls chain. build or into ends
 * the chain by producing an ImageSpec, either reporting to a LoadCallback or targeting an
 * ImageView.
 */
package com.bytedance.sdk.component.image2;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageRequestBuilder {
   ImageRequestBuilder setBitmapConfig(Bitmap.Config config);

   ImageSpec build(LoadCallback callback);

   ImageRequestBuilder setCacheable(boolean cacheable);

   ImageRequestBuilder setKey(String key);

   ImageRequestBuilder setListener(ImageListener listener);

   ImageRequestBuilder setMaxHeight(int maxHeight);

   ImageRequestBuilder setMaxWidth(int maxWidth);

   ImageRequestBuilder setPolicy(LoadPolicy policy);

   /**
    * Differs from build only in taking an ImageView as the target instead of a LoadCallback.
    */
   ImageSpec into(ImageView imageView);

   ImageRequestBuilder setScaleType(ImageView.ScaleType scaleType);

   ImageRequestBuilder setTransformation(BitmapTransform transform);

   ImageRequestBuilder setUrl(String url);
}
