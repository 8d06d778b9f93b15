/*
 * Supplies the key and the cacheable and preload flags that DefaultImageLoader.load receives.
 */
package com.bytedance.sdk.component.image2;

public interface LoadOptions {
   boolean isCacheable();

   String getKey();

   boolean isPreload();
}
