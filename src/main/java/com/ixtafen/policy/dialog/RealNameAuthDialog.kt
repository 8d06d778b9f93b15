/*
 * Holds only a set of failure reasons for real-name identity checks, with a private constructor
 * and no other members.
 */
package com.ixtafen.policy.dialog

import android.content.Context

class RealNameAuthDialog  private constructor(context: Context) {

    /**
     * Each constant has a fixed Chinese message, and toastMsg stays null for every constant
     * listed.
     */
    enum class AuthFailedMsg(var msg: String, var toastMsg: String? = null) {
        REX_ERROR("身份证号码长度字符等不合法"),
        AGE_ERROR("身份证年龄不合法"),
        CHECK_CODE_ERROR("身份证最后一位校验码不正确"),
        SERVE_CHECK_ERROR("服务器验证不通过"),
        SERVE_CONNECT_ERROR("服务器连接出错"),
        SERVE_ERROR("服务器故障")
    }
}
