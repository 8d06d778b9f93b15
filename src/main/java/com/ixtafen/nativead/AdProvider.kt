package com.ixtafen.nativead

/**
 * Something the native-ad module keeps; its owner starts it with init before registering it.
 */
interface AdProvider {
    fun init()
}
