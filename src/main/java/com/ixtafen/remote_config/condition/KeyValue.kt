/*
 * Generic immutable pair whose toString prints as Entry.
 */
package com.ixtafen.remote_config.condition

data class KeyValue<K, V>(
    val key: K,
    val value: V
) {
    override fun toString(): String = "Entry(key=$key, value=$value)"
}
