/*
 * Receives a key and an ImageSpec when a load starts and again when it ends.
 */
package com.bytedance.sdk.component.image2;

public interface ImageListener {
   void onLoadStart(String key, ImageSpec spec);

   void onLoadEnd(String key, ImageSpec spec);
}
