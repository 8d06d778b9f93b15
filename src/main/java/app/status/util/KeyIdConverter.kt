package app.status.util

/**
 * Turns status keys into 64-bit ids (FNV-1a), so the keys a rule reads can be kept as a LongArray.
 */
object KeyIdConverter {

    fun checkKey(key: String) {
        require(key.isNotEmpty()) { "status key is empty" }
    }

    fun toId(key: String): Long {
        var hash = -0x340d631b7bdddcdbL
        for (c in key) {
            hash = (hash xor c.code.toLong()) * 0x100000001b3L
        }
        return hash
    }

    fun toIds(keys: Set<String>): LongArray = LongArray(keys.size).also { ids ->
        keys.forEachIndexed { i, key -> ids[i] = toId(key) }
    }

    fun containsId(ids: LongArray, id: Long): Boolean = ids.contains(id)
}
