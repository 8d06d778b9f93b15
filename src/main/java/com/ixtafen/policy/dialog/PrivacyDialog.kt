/*
 * Shows a privacy-policy consent dialog whose layout and agreement rules depend on dialogType:
 * only type 1 shows a checkbox that must be ticked before accept succeeds. The nested Builder
 * creates the dialog, wires one click listener for both buttons, and build() runs setupView,
 * records a first-show flag and logs a popup event. Accept goes through checkAgreed; if it is
 * unchecked, it shows a throttled toast and schedules two blinks of the checkbox highlight through
 * Handler messages the dialog handles itself. Checking the box or dismissing cancels the blinks.
 * Disagree resolves a configured or remotely controlled action before acting, and Builder setters
 * must run before build() because setupView reads dialogType and disagreeState.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.R
import com.ixtafen.policy.g.AcceptCallback
import com.ixtafen.policy.g.OnViewClickListener
import com.ixtafen.policy.h.PersistedFlagState
import com.ixtafen.policy.util.AuthState
import com.ixtafen.policy.util.PolicyToast
import com.ixtafen.policy.util.SafeURLSpan

/**
 * The constructor is private, so instances come only from Builder, which also supplies
 * clickListener before setupView runs.
 */
class PrivacyDialog private constructor(context: Context) : PolicyDialog(context),
    Handler.Callback {
    /**
     * Starts as the SDK's current region; the value 1 selects the checkbox layout, and any other
     * value selects the footer layout and needs no checkbox.
     */
    @EwPolicySDK.Region
    private var dialogType: Int = EwPolicySDK.getRegion()
    private var checkBackground: View? = null
    private var blinkAnimator: ObjectAnimator? = null
    /**
     * Created lazily on the main looper by checkAgreed, with this dialog as its callback.
     */
    private var handler: Handler? = null
    /**
     * OnLineCtrl means the real placement is read from remote config in applyDisagreeLayout.
     */
    private var disagreeState: DisagreeState = DisagreeState.OnLineCtrl
    /**
     * For types other than 1, setupView forces this to true, so checkAgreed always passes; for
     * type 1 it mirrors the checkbox's selected state.
     */
    private var checked = false
    /**
     * Time of the last "please tick the box" toast, used to show it at most once every 2000 ms.
     */
    private var lastToastTime: Long = 0
    private var clickListener: View.OnClickListener? = null

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24 and later, and the single-argument form on older
     * releases.
     */
    private fun fromHtml(text: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    /**
     * Builds the whole view once, from build(); both buttons share clickListener, so
     * Builder.handleClick tells them apart by view id.
     */
    private fun setupView() {
        if (dialogType != 1) {
            checked = true
        }
        val layoutId: Int
        val labelId: Int
        if (dialogType == 1) {
            layoutId = R.layout.ew_policy_dialog_private_policy
            labelId = R.string.ew_policy_private_policy_msg
        } else {
            layoutId = R.layout.ew_policy_dialog_private_policy_gp
            labelId = R.string.ew_policy_pp_footer
        }
        val view: View = LayoutInflater.from(context).inflate(layoutId, null)
        val acceptBtn: View? = view.findViewById(R.id.ew_policy_accept)
        val disagreeBtn: View? = view.findViewById(R.id.ew_policy_disagree)
        acceptBtn?.setOnClickListener(clickListener)
        disagreeBtn?.setOnClickListener(clickListener)
        setCanceledOnTouchOutside(false)
        // consumeKey returns true for every key, so the back key cannot close the dialog; together
        // with the line above, only handleClick dismisses it.
        setOnKeyListener { dialog, keyCode, event -> consumeKey(dialog, keyCode, event) }
        setContentLayout(view)

        val privacyMsg: TextView? = view.findViewById(R.id.ew_policy_private_policy_msg)
        privacyMsg?.let {
            privacyMsg.movementMethod = LinkMovementMethod.getInstance()
            // Point the placeholder link host at this app's package
            val str = Regex("ew://app.example")
                .replace(context.resources.getString(labelId), "ew://" + context.packageName)
            // The cast assumes fromHtml yields a SpannableStringBuilder, and throws
            // ClassCastException otherwise; the mutable builder is needed so spans can be swapped.
            val text = fromHtml(str) as SpannableStringBuilder
            val urlSpans = text.getSpans(0, text.length, URLSpan::class.java)
            // Every URLSpan in the message is replaced in place by a SafeURLSpan with the same
            // URL.
            for (span in urlSpans) {
                if (span != null) replaceUrlSpan(text, span)
            }
            privacyMsg.text = text
        }

        // Checkbox-only setup, reached only when dialogType is 1.
        if (!checked) {
            val layout: ConstraintLayout? = acceptBtn?.parent as? ConstraintLayout
            val layoutParams: ConstraintLayout.LayoutParams? =
                layout?.layoutParams as? ConstraintLayout.LayoutParams
            if (layout != null && layoutParams != null) {
                // Integer division shrinks the button row's top margin, for example 30 px becomes
                // 10 px, to make room for the checkbox row.
                layoutParams.topMargin /= 3
                layout.layoutParams = layoutParams
            }

            val checkText: TextView? = view.findViewById(R.id.ew_policy_check_text)
            if (checkText != null) {
                checkText.movementMethod = LinkMovementMethod.getInstance()
                val str = Regex("ew://app.example")
                    .replace(
                        context.resources.getString(R.string.ew_policy_private_policy_checkbox_text),
                        "ew://" + context.packageName
                    )
                val text = fromHtml(str) as SpannableStringBuilder
                val urlSpans = text.getSpans(0, text.length, URLSpan::class.java)
                for (span in urlSpans) {
                    if (span != null) replaceUrlSpan(text, span)
                }
                checkText.text = text
            }

            val checkBox: View? = view.findViewById(R.id.ew_policy_check)
            if (checkBox != null) {
                checkBox.visibility = View.VISIBLE
                checkBox.setOnClickListener { toggleCheck(it) }
            }

            val defaultBackground: View? = view.findViewById(R.id.ew_policy_check_bg)
            if (defaultBackground != null) {
                // The highlight stays hidden until a blink starts; BlinkAnimatorListener shows it
                // during the animation and hides it again afterwards.
                defaultBackground.visibility = View.INVISIBLE
            }
            checkBackground = defaultBackground
            // Ensures queued blink messages and a running animation do not outlive the dialog.
            this.setOnDismissListener { stopBlinkOnDismiss(it) }
        }

        if (acceptBtn != null && disagreeBtn != null) {
            // The layout change is applied only when both buttons exist in the inflated layout.
            applyDisagreeLayout(acceptBtn, disagreeBtn, disagreeState)
        }
    }

    /**
     * Removes pending what=0 messages and cancels a running blink; the cancel makes
     * BlinkAnimatorListener hide the highlight.
     */
    private fun stopBlinkOnDismiss(dialog: DialogInterface) {
        handler?.removeMessages(0)
        val animator = blinkAnimator
        if (animator != null && animator.isRunning) {
            animator.cancel()
        }
    }

    /**
     * The view's selected state is the source of truth, and checked copies it. Ticking stops any
     * scheduled blinks, while unticking leaves nothing to stop.
     */
    private fun toggleCheck(checkBox: View) {
        checkBox.isSelected = !checkBox.isSelected
        checked = checkBox.isSelected
        if (checked) {
            handler?.removeMessages(0)
            val animator = blinkAnimator
            if (animator != null && animator.isRunning) {
                animator.cancel()
            }
        }
    }

    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * Adds the replacement span over the same start, end and flags before removing the original,
     * so the link range is kept exactly.
     */
    private fun replaceUrlSpan(text: SpannableStringBuilder, span: URLSpan) {
        val spanStart = text.getSpanStart(span)
        val spanEnd = text.getSpanEnd(span)
        val spanFlags = text.getSpanFlags(span)
        text.setSpan(SafeURLSpan(span.url), spanStart, spanEnd, spanFlags)
        text.removeSpan(span)
    }

    /**
     * Returns true when checked. Otherwise it shows the toast if more than 2000 ms have passed
     * (taps at 0, 1500 and 2100 ms toast at 0 and 2100 only), schedules the blinks and returns
     * false. It also returns false without blinking when no highlight view exists.
     */
    private fun checkAgreed(): Boolean {
        if (checked) {
            return true
        }

        val now = System.currentTimeMillis()
        if (now - lastToastTime > 2000L) {
            PolicyToast.showMessage(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = now
        }

        val background = checkBackground ?: return false

        var animator = blinkAnimator
        if (animator == null) {
            // The alpha keyframes 0→1→0 repeated three times over 1300 ms produce three flashes
            // per run; the animator is built once and then reused.
            animator = ObjectAnimator.ofFloat(background, "alpha", 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f).apply {
                duration = 1300L
                addListener(BlinkAnimatorListener(background))
            }
        }

        // A running blink is cancelled so the next scheduled run can restart it from the
        // beginning.
        if (animator.isRunning) {
            animator.cancel()
        }

        // Blink the checkbox highlight twice, the second run after the first has finished
        val blinkHandler = handler ?: Handler(Looper.getMainLooper(), this).also { handler = it }
        // Stored so handleMessage, toggleCheck and stopBlinkOnDismiss all work on the same
        // animator.
        blinkAnimator = animator
        // The two runs start at 1500 ms and 4100 ms; with 1300 ms animations, the second starts
        // 1300 ms after the first ends. Repeated taps queue extra messages, which handleMessage
        // ignores while a run is active.
        blinkHandler.sendEmptyMessageDelayed(0, 1500L)
        blinkHandler.sendEmptyMessageDelayed(0, 1500L + 1300L * 2)
        return false
    }

    /**
     * Treats every message alike: it starts the stored animator only if it is not already running,
     * and reports the message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        val animator = blinkAnimator
        if (animator != null && !animator.isRunning) {
            animator.start()
        }
        return true
    }

    /**
     * For OnLineCtrl, reads the remote int "ew_policy_disagree_state" (defaulting to OnBottom's
     * number) and picks the non-OnLineCtrl state with that No_. An unknown number falls back to
     * OnLeft. OnBottom and other unmatched states leave the XML layout unchanged.
     */
    private fun applyDisagreeLayout(acceptBtn: View, disagreeBtn: View, disagreeState: DisagreeState) {
        val resolvedState = if (disagreeState == DisagreeState.OnLineCtrl) {
            val rawValue = EwConfigSDK.umeng.getIntValue(
                "ew_policy_disagree_state",
                DisagreeState.OnBottom.No_,
            )
            DisagreeState.values().firstOrNull { state ->
                state.No_ == rawValue && state != DisagreeState.OnLineCtrl
            } ?: DisagreeState.OnLeft
        } else {
            disagreeState
        }

        when (resolvedState) {
            DisagreeState.Invisible -> {
                disagreeBtn.visibility = View.GONE
            }

            // Rebuilds the constraints so disagree sits left of accept in a spread horizontal
            // chain with weights 1:2. A width of 0 lets the weights size disagree, and the 12 dp
            // gap becomes 24 px at density 2.0.
            DisagreeState.OnLeft -> {
                val acceptLp = acceptBtn.layoutParams as ConstraintLayout.LayoutParams
                val disagreeLp = disagreeBtn.layoutParams as ConstraintLayout.LayoutParams
                acceptLp.setMargins(0, 0, 0, 0)
                acceptLp.leftToLeft = ConstraintSet.UNSET
                acceptLp.leftToRight = R.id.ew_policy_disagree
                acceptLp.horizontalWeight = 2f
                acceptBtn.layoutParams = acceptLp
                disagreeLp.width = 0
                disagreeLp.topToBottom = ConstraintSet.UNSET
                disagreeLp.topToTop = ConstraintSet.PARENT_ID
                disagreeLp.rightToRight = ConstraintSet.UNSET
                disagreeLp.rightToLeft = R.id.ew_policy_accept
                disagreeLp.horizontalWeight = 1f
                disagreeLp.horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                disagreeLp.setMargins(
                    0,
                    0,
                    (12 * context.resources.displayMetrics.density).toInt(),
                    0,
                )
                disagreeBtn.layoutParams = disagreeLp
                disagreeBtn.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }

            else -> Unit
        }
    }

    /**
     * The dialog is created eagerly, so setters can write into it before build(). Flags persist
     * under "policy_state".
     */
    class Builder(private val context: Context) {
        private val dialog: PrivacyDialog = PrivacyDialog(context)
        private val store: PersistedFlagState = PersistedFlagState(context, "policy_state")
        private var listener: AcceptCallback? = null
        private var disagreeAction: DisagreeAction = DisagreeAction.OnLineCtrl
        /**
         * Time of the last exit-tip toast, used by the ShowToast double-tap rule.
         */
        private var lastExitToastTime: Long = 0

        init {
            dialog.clickListener = View.OnClickListener { view ->
                handleClick(view)
            }
        }

        /**
         * Every path that does not return early reaches dialog.dismiss() at the end.
         */
        private fun handleClick(view: View?) {
            when (view?.id) {
                R.id.ew_policy_accept -> {
                    if (dialog.checkAgreed()) {
                        EwEventSDK.getEventPlatform().logEvent(
                            context,
                            "button_click",
                            mapOf(
                                "button_id" to "privacy_confirm"
                            )
                        )
                        // Records acceptance as flag 1 before restoring the auth listener registry
                        // from the store and notifying the listener.
                        store.addFlag(1L)
                        AuthState.listenerRegistry.restore(store)
                        listener?.onAccept()
                    } else {
                        EwEventSDK.getEventPlatform().logEvent(
                            context,
                            "button_click",
                            mapOf(
                                "button_id" to "privacy_confirm_invalid"
                            )
                        )
                        // A refused accept returns early, so the dialog stays open.
                        return
                    }
                }

                R.id.ew_policy_disagree -> {
                    // Remote value "ew_policy_disagree_action" is matched by No_, excluding
                    // OnLineCtrl; both the default and an unmatched value give ShowDialog.
                    val resolvedAction = if (disagreeAction == DisagreeAction.OnLineCtrl) {
                        val rawValue = EwConfigSDK.umeng.getIntValue(
                            "ew_policy_disagree_action",
                            DisagreeAction.ShowDialog.No_,
                        )
                        DisagreeAction.values().firstOrNull { action ->
                            action.No_ == rawValue && action != DisagreeAction.OnLineCtrl
                        } ?: DisagreeAction.ShowDialog
                    } else {
                        disagreeAction
                    }

                    // The toast flow is allowed only for type 1; every other type gets the
                    // confirmation dialog instead.
                    val finalAction =
                        if (
                            dialog.dialogType != 1 &&
                            resolvedAction == DisagreeAction.ShowToast
                        ) {
                            DisagreeAction.ShowDialog
                        } else {
                            resolvedAction
                        }

                    when (finalAction) {
                        DisagreeAction.Exit -> {
                            listener?.onShow()
                        }

                        // This dialog is dismissed after the confirm dialog opens; that dialog's
                        // back button calls show() again.
                        DisagreeAction.ShowDialog -> {
                            showExitDialog(context)
                        }

                        // The first tap shows the tip and stamps the time. A second tap 400–2000
                        // ms later calls onShow and dismisses. A tap under 400 ms later does
                        // nothing, and one after 2000 ms shows the tip again and restarts the
                        // window.
                        DisagreeAction.ShowToast -> {
                            val now = System.currentTimeMillis()
                            val diff = now - lastExitToastTime
                            if (diff in 400L..2000L) {
                                listener?.onShow()
                            } else {
                                if (lastExitToastTime == 0L || diff > 2000L) {
                                    lastExitToastTime = now
                                    PolicyToast.showMessage(context, R.string.ew_policy_exit_policy_tip)
                                }
                                return
                            }
                        }

                        else -> Unit
                    }
                }
            }
            dialog.dismiss()
        }

        /**
         * Must precede build(), since only setupView reads disagreeState.
         */
        fun setState(disagreeState: DisagreeState): Builder {
            dialog.disagreeState = disagreeState
            return this
        }

        fun setAction(disagreeAction: DisagreeAction): Builder {
            this.disagreeAction = disagreeAction
            return this
        }

        fun setListener(listener: AcceptCallback): Builder {
            this.listener = listener
            return this
        }

        /**
         * Must be called once; it inflates the view. "type" becomes "first_time" only if addFlagIf
         * invokes its lambda for flag 8.
         */
        fun build(): PrivacyDialog {
            dialog.setupView()
            var type = "non_first_time"
            store.addFlagIf(8L) {
                type = "first_time"
                true
            }
            EwEventSDK.getEventPlatform()
                .logEvent(context, "popup_window", hashMapOf("popup_id" to "privacy", "flags" to type))
            return dialog
        }

        /**
         * Passes dialogType through as the channel; the listener returns true for any click,
         * including clicks on ids it does not handle.
         */
        private fun showExitDialog(context: Context) {
            val builder = PolicyExitConfirmDialog.Builder(context)
            builder.setClickListener(object : OnViewClickListener {
                override fun onClick(view: View?): Boolean {
                    when (view?.id) {
                        R.id.ew_policy_exit -> listener?.onShow()
                        R.id.ew_policy_back -> dialog.show()
                    }
                    return true
                }
            })
            builder.setChannel(dialog.dialogType)
            builder.build().show()
        }

        /**
         * Builds and immediately shows the dialog.
         */
        fun show3() {
            build().show()
        }

        /**
         * Must precede build() for the layout choice; a later call still changes the disagree
         * handling and the exit dialog's channel.
         */
        fun setDialogType(@EwPolicySDK.Region type: Int): Builder {
            this.dialog.dialogType = type
            return this
        }
    }

    /**
     * Sets alpha to 0 before making the highlight visible so the first frame does not flash at
     * full opacity; it hides the view again when the animation ends or is cancelled.
     */
    private class BlinkAnimatorListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            view.alpha = 0.0f
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
