package com.ixtafen.nativead

/**
 * Something the native-ad module starts once it is registered.
 */
interface AdProvider {
    fun init()
}
