/*
 * Adds full-width, wrap-height buttons to a ViewGroup for debugging; addDebugButton uses addButton
 * to add one labelled "ad" that opens the AppLovin mediation debugger.
 */
package com.zaldelia.lib.ixtafen.ads2

import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button

import com.applovin.sdk.AppLovinSdk

object DebugButtons {

    fun addDebugButton(viewGroup: ViewGroup){
        addButton("ad", viewGroup) {
            AppLovinSdk.getInstance(viewGroup.context).showMediationDebugger()
        }
    }

    fun addButton(tip: String, viewGroup: ViewGroup, onClick: () -> Unit){
        Button(viewGroup.context).apply {
            text = tip
            setTextColor(Color.BLACK)
            this.setOnClickListener {
                onClick()
            }
            // Each call adds a new button, so calling twice adds two; nothing checks for an
            // existing one.
            viewGroup.addView(this, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,// 设置宽度为填充父容器
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
    }
}
