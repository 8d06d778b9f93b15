/*
 * Same as BaseCompatActivity but built on BaseFragmentActivity: parseIntent runs the parent's
 * handling first, then sets getLayoutId as the content view.
 */
package com.zaldelia.lib.ui.activity

import android.os.Bundle

/**
* 预设 [BaseFragmentActivity.parseIntent] 回调的基类 Activity。
* 子类只需要设置contentView
 */
abstract class BaseCompatFragmentActivity : BaseFragmentActivity() {

    abstract fun getLayoutId(): Int
    override fun parseIntent(savedInstanceState: Bundle?) {
        super.parseIntent(savedInstanceState)
        setContentView(getLayoutId())
    }
}
