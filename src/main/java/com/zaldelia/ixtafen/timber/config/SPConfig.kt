/*
 * Preference entries kept in the one file named by SP_NAME; each constant's getter reads its key
 * passing its default, and the setter writes straight through. value<V>() casts unchecked, so
 * asking for the wrong type fails with ClassCastException where the result is used.
 */
package com.zaldelia.ixtafen.timber.config

import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.utils.SpUtils

/**
 * The app's own preference-backed values; the default's type decides what value holds.
 */
enum class SPConfig(
    private val key: String,
    private val valueDef: Any
) {

    GET_INIT_USER_VERSION_CODE("get_init_user_version_code", 0), //首次安装时的版本号，0为未记录
    IS_SHOW_POLICY("is_show_policy", true), //是否展示隐私弹窗

    ;

    var value: Any
        get() = SpUtils.getPreference(IxtafenApplication.APPCONTEXT, SP_NAME, key, valueDef)
        set(v) {
            SpUtils.putPreference(IxtafenApplication.APPCONTEXT, SP_NAME, key, v)
        }

    fun <V> value(): V {
        return value as V
    }

    companion object {
        const val SP_NAME = "zaldelia_timber_config"
    }
}
