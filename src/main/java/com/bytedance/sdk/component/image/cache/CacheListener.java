/*
 * Gets the key and value whenever a cache entry is added or removed.
 */
package com.bytedance.sdk.component.image.cache;

public interface CacheListener<K, V> {

    void onPut(K key, V value);

    void onRemove(K key, V value);
}
