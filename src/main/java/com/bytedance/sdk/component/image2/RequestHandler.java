/*
 * Derives separate disk and memory key strings from an ImageSpec.
 */
package com.bytedance.sdk.component.image2;

public interface RequestHandler {
   String buildDiskKey(ImageSpec spec);

   String buildMemoryKey(ImageSpec spec);
}
