/*
 * Builds policy or terms text from raw resources through chained setters followed by build().
 * build picks one of four raw files based on whether a short account name exists and on
 * regionCode. It fills the account and short-name placeholders, then the foreground and background
 * colour placeholders, and finally swaps in a custom email when one was set. Setters may be called
 * in any order, and only the last value given to each one is used.
 */
package com.ixtafen.policy.f

import android.content.Context
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.ColorFormatter.toHexColor
import com.ixtafen.policy.util.RawResourceReader

class PolicyTextBuilder(private val context: Context) {
    private var foregroundColor: Int = 0x3D3D3D
    private var backgroundColor: Int = 0xFFFFFFFF.toInt()
    private var email: String? = null
    private var account: String? = null
    /**
     * Explicit short name; when null, build falls back to the PolicyAccount's brief name, and if
     * both are null the cn files are not used.
     */
    private var briefAccount: String? = null
    private var policyAccount: EwPolicySDK.PolicyAccount? = null
    private var regionCode = 0x1

    companion object

    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount): PolicyTextBuilder {
        this.policyAccount = account
        return this
    }

    fun build(): String {
        val policyAccount = this.policyAccount
        // Throws when neither an account nor a PolicyAccount name is set, because the "[ixtafen]"
        // placeholder needs an account.
        val account = this.account ?: policyAccount?.accountName ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体")
        val briefAccount = this.briefAccount ?: policyAccount?.briefName
        // With a short name the cn files are read and the short-name placeholder is filled;
        // without one the gp files are read. Example: regionCode 1 and no short name reads
        // ew_policy_gp_policy, while regionCode 2 with a short name reads ew_policy_cn_terms.
        val raw = if (briefAccount == null) {
            if (regionCode == 1) {
                RawResourceReader.readRawResource(context, R.raw.ew_policy_gp_policy)
            } else {
                RawResourceReader.readRawResource(context, R.raw.ew_policy_gp_terms)
            }?.replace("[ixtafen]", account)
        } else {
            if (regionCode == 1) {
                RawResourceReader.readRawResource(context, R.raw.ew_policy_cn_policy)
            } else {
                RawResourceReader.readRawResource(context, R.raw.ew_policy_cn_terms)
            }?.replace("[ixtafen]", account)?.replace("[ew_brief]", briefAccount)
        } ?: ""
        // If the chosen raw file reads as null, the colour and email replacements run on an empty
        // result.
        return raw
            .replace("[ewForeColor]", toHexColor(foregroundColor))
            .replace("[ewBgColor]", toHexColor(backgroundColor))
            .let {
                // The built-in contact address is replaced only when an email was set through
                // setAccountAndEmail or setAccounts; otherwise the text keeps it.
                this.email?.let { email ->
                    it.replace("Privacy@ixtafen.cc", email)
                } ?: it
            }
    }

    /**
     * 隐私政策的颜色
     */
    fun setForegroundColor(color: Int): PolicyTextBuilder {
        this.foregroundColor = color
        return this
    }

    /**
     * 条款类型，1为隐私政策，其他为用户条款
     */
    fun setRegionCode(level: Int): PolicyTextBuilder{
        this.regionCode = level
        return this
    }

    /**
     * 隐私政策的背景色，默认为白色
     */
    fun setBackgroundColor(color: Int): PolicyTextBuilder {
        this.backgroundColor = color
        return this
    }

    /**
     * 设置账户、邮箱和账户简称
     */
    fun setAccounts(
        account: String,
        email: String,
        briefAccount: String
    ): PolicyTextBuilder = setAccountAndEmail(account, email).also {
        // Because this explicit short name is checked first in build, it takes precedence over any
        // PolicyAccount brief name.
        this.briefAccount = briefAccount
    }

    /**
     * 设置账户和邮箱
     */
    fun setAccountAndEmail(
        account: String,
        email: String
    ): PolicyTextBuilder {
        this.account = account
        this.email = email
        return this
    }
}
