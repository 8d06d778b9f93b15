/*
 * Keeps typed flags in one SharedPreferences file named by SP_NAME, read and written through
 * SpUtils with the application context. Each entry pairs a preference key with a default value,
 * and the default's type decides what a read returns. value() and value(v) behave exactly like
 * getValue and setValue.
 */
package com.zaldelia.lib.ixtafen.config

import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.utils.SpUtils

enum class IxtaFenConfig(
    private val key: String,
    private val valueDef: Any
) {

    GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false), //为true时不展示广告
    GET_CURRENT_SUB_SKU_ID("get_current_sub_sku_id", ""), //当前订阅skuId
    IS_USE_SUB("is_use_subscribe", false),//是否开启订阅
    IS_SUBSCRIBE("is_subscribe", false),//是否已经订阅成功

    ;

    /**
     * The cast is unchecked, so a wrong V fails only where the caller uses the result.
     */
    fun <V> getValue():V{
        return SpUtils.getPreference(IxtafenApplication.APPCONTEXT, SP_NAME, key, valueDef) as V
    }

    fun <V> setValue(v: V){
        SpUtils.putPreference(IxtafenApplication.APPCONTEXT, SP_NAME, key, v)
    }


    fun <V> value(): V {
        return SpUtils.getPreference(IxtafenApplication.APPCONTEXT, SP_NAME, key, valueDef) as V
    }

    fun <V> value(v: V) {
        SpUtils.putPreference(IxtafenApplication.APPCONTEXT, SP_NAME, key, v)
    }

    companion object {
        const val SP_NAME = "zaldelia_ixtafen_config"
    }
}
