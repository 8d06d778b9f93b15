/*
 * Starts an ImageRequestBuilder for a URL, opens a stream keyed by two strings (which may return
 * null), and writes an entry built from three strings.
 */
package com.bytedance.sdk.component.image2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public interface ResourceProvider {
   @NonNull
   ImageRequestBuilder newRequest(String url);

   @Nullable
   InputStream openStream(String first, String second);

   boolean writeEntry(String first, String second, String third);
}
