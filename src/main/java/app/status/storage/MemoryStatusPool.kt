/*
 * Non-persistent StatusPool backed by a HashMap; values last only as long as this instance.
 */
package app.status.storage

import java.util.HashMap

class MemoryStatusPool : StatusPool() {

    private val values: MutableMap<String, Any> = HashMap<String, Any>()

    override fun getValue(key: String): Any? {
        return values[key]
    }

    override fun <T> putValue(key: String, value: T) {
        values[key] = value as Any
    }

}
