/*
 * Wraps each URLSpan in a span with the same URL whose click opens the in-app privacy or terms
 * page instead of following the link.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.SystemClock
import android.text.style.URLSpan
import android.view.View

import kotlin.text.m_2

internal object UrlSpanWrapper : Function1<URLSpan, URLSpan> {
    override fun invoke(span: URLSpan): URLSpan {
        return object : URLSpan(span.url) {
            private var lastClickTime = 0L
            override fun onClick(widget: View) {
                // lastClickTime starts at 0 and changes only on accepted clicks, so clicks at 1000
                // ms and 1300 ms run once, and a click at 1600 ms runs again.
                if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
                    // Non-activity contexts fall back to showPolicyPage with the same private
                    // check.
                    if (widget.context is Activity) {
                        val activity = widget.context as Activity
                        if (m_2.public_(span.url, "private", false, 2, null)) {
                            Analytics.showPrivatePolicy(activity)
                        } else {
                            Analytics.showTerms(activity)
                        }
                    } else {
                        val isPrivate = m_2.public_(span.url, "private", false, 2, null)
                        showPolicyPage(widget.context, isPrivate)
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }
}
