/*
 * WebView that renders the policy text as HTML from a PolicyTextBuilder configured by XML
 * attributes: colors, a content type mapped to region 1 or 2, and either a predefined
 * PolicyAccount chosen by its No_ or a custom account name, email and optional short name. Only
 * the constructors that take an AttributeSet read attributes and schedule the load. The HTML is
 * loaded 200 ms after construction through postDelayed.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.ixtafen.policy.f.PolicyTextBuilder

class EwPolicyWebView : WebView {

    /**
     * This constructor reads no attributes, so nothing is loaded until a caller loads content.
     */
    constructor(context: Context) : super(context) {
    }

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        initializeFromAttributes(ctx, attrs, 0)
    }

    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        initializeFromAttributes(ctx, attrs, defStyleAttr)
    }

    private fun initializeFromAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With no attributes, the view stays empty.
        if (attrs == null) return

        // 读取XML属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyleAttr, 0)

        // 读取各个属性
        val foreColor = typedArray.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        // The default background has alpha 00, so it is fully transparent.
        val bgColor = typedArray.getColor(R.styleable.EwPolicyWebView_bgColor, 0X00FFFFFF.toInt())
        // A content type of 1 maps to region 1, and any other value maps to region 2.
        val contentType = typedArray.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)

        // 读取账户相关属性
        val policyAccountType = typedArray.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)

        //找到对应的账号类型
        val policyAccount = EwPolicySDK.PolicyAccount.values().find { policyAccountType == it.No_  }
        val customPolicyAccount = typedArray.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        val customPolicyBriefAccount = typedArray.getString(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        val customEmail = typedArray.getString(R.styleable.EwPolicyWebView_customEmail)

        // 创建PolicyTextBuilder并应用属性
        val builder = EwPolicySDK.createPolicyViewBuilder(context)
            .setForegroundColor(foreColor)
            .setBackgroundColor(bgColor)
            .setRegionCode(if (contentType == 1) 1 else 2)

        // 设置账户类型
        when {
            // A predefined account wins over custom values. The default policyAccount of 0 matches
            // no No_, because the entries use 1 to 11.
            policyAccount != null -> {
                // 使用预定义账户
                builder.setPolicyAccount(policyAccount)
            }
            // A custom account needs both a name and an email. If either is missing, no account
            // setter is called on the builder.
            !customPolicyAccount.isNullOrEmpty() && !customEmail.isNullOrEmpty() -> {
                // 使用自定义账户
                if (!customPolicyBriefAccount.isNullOrEmpty()) {
                    // 使用带简称的自定义账户
                    builder.setAccounts(customPolicyAccount, customEmail, customPolicyBriefAccount)
                } else {
                    // 使用不带简称的自定义账户
                    builder.setAccountAndEmail(customPolicyAccount, customEmail)
                }
            }
        }
        // 延迟200毫秒加载HTML
        postDelayed({ loadPolicyHtml(builder) }, 200)

        // Recycling here does not affect the delayed load, because the lambda captures only the
        // builder and all attribute values were read beforehand.
        typedArray.recycle()
    }

    private fun loadPolicyHtml(builder: PolicyTextBuilder) {
        // The builder's build() output is loaded as UTF-8 HTML with no base URL.
        loadDataWithBaseURL(null, builder.build(), "text/html", "UTF-8", null)
    }

}
