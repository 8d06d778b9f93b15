/*
 * A generic store contract in which put and remove report their outcome as a boolean.
 */
package com.bytedance.sdk.component.image2;

public interface KeyValueStore<K,V> {
   boolean put(K key, V value);

   V get(K key);

   boolean remove(K key);
}
