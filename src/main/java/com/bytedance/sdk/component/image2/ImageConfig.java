/*
 * Bundles the collaborators a loader draws on: three key-value stores (Bitmap values, byte arrays,
 * and byte arrays with stream access), a file-backed cache, a message sink, an executor, a loader
 * and a key builder.
 */
package com.bytedance.sdk.component.image2;

import java.util.concurrent.ExecutorService;

public interface ImageConfig {
   ImageOptions getBitmapStore();

   BitmapCache getByteArrayStore();

   DiskCache getDiskCache();

   Logger2 getErrorListener();

   ExecutorService getExecutor();

   DefaultImageLoader getLoader();

   RequestHandler getKeyGenerator();

   ImageRequest getStreamStore();
}
