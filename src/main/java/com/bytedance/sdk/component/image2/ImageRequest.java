/*
 * A String-to-byte-array store that can also open an InputStream for a key.
 */
package com.bytedance.sdk.component.image2;

import java.io.InputStream;

public interface ImageRequest extends KeyValueStore<String, byte[]> {
   InputStream openStream(String key);
}
