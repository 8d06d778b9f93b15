/*
 * Narrows the key-value store contract to String keys and byte array values.
 */
package com.bytedance.sdk.component.image2;

public interface BitmapCache extends KeyValueStore<String, byte[]> {
}
