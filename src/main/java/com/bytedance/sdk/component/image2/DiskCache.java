/*
 * Describes a file-backed entry: its File, size, priority, and validity and expiry flags.
 */
package com.bytedance.sdk.component.image2;

import java.io.File;

public interface DiskCache {
   long size();

   int priority();

   boolean isValid();

   boolean isExpired();

   File getFile();
}
