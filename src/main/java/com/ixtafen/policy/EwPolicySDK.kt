/*
 * Central policy state for the app: the policy region, whether the privacy policy was accepted,
 * whether the user is a minor, and a once-a-day play window for minors computed in GMT+8 from
 * getServerTime. Timing and UI meet through a listener registry: scheduleCurfewCheck posts a
 * main-looper callback that, at 20:00 or 21:00, notifies every registered BooleanCallback and
 * clears the scheduled flag. PolicyInitializer.start2 restores persisted auth state and boot time,
 * then starts a background thread for network time and holiday data. When deferCheck is set, it
 * also registers a listener and activity tracking, so each notification shows the health tips
 * dialog on the resumed activity or defers it to the next resume. HealthTipsDialog.isShownOnce is
 * the shared guard that allows at most one such dialog at a time.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.IntDef
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivacyDialog
import com.ixtafen.policy.f.PolicyDialogHelper
import com.ixtafen.policy.f.PolicyTextBuilder
import com.ixtafen.policy.g.ActionCallback
import com.ixtafen.policy.g.BooleanCallback
import com.ixtafen.policy.h.PersistedFlagState
import com.ixtafen.policy.util.AdultChecker
import com.ixtafen.policy.util.AuthState
import com.ixtafen.policy.util.BootTime
import com.ixtafen.policy.util.DebugProps
import com.ixtafen.policy.util.HolidayChecker
import com.ixtafen.policy.util.ListenerRegistry
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyPrefs
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Suppress("KotlinConstantConditions")
object EwPolicySDK {


    /**
     * No_ is the integer that EwPolicyWebView matches its policyAccount XML attribute against.
     * Only MAINLAND_CHINA sets a briefName, and every other entry leaves it null.
     */
    enum class PolicyAccount(val accountName :String,val briefName: String? =null, val No_ : Int) {
        MAINLAND_CHINA("示例工作室","示例", No_ = 1),
        GP_FOCUS_APPS("Alder Studio", No_ = 2),
        GP_IXTAFEN("Birch Studio", No_ = 3),
        GP_CREATIVE_APPS("Cedar Studio", No_ = 4),
        GP_PUZZLE_GAME_FOR_FREE("Elm Studio", No_ = 5),
        GP_HAPPY_COLORING("Fir Studio", No_ = 6),
        GP_COLOR_FIT("Hazel Studio", No_ = 7),
        GP_DRAW_APP("Juniper Studio", No_ = 8),
        GP_HAPPY_DRAW("Larch Studio", No_ = 9),
        GP_COLOR_JOY("Maple Studio", No_ = 10),
        GP_HUNDONG_SOULBOX("Oak Studio", No_ = 11)
    }


    /**
     * 政策地区：1 为中国大陆，2 为其他地区
     */
    @IntDef(1, 2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Region

    /**
     * No_ does not follow declaration order: Invisible is 1, while OnBottom is 2.
     */
    enum class DisagreeState(val No_: Int) {
        OnBottom(2), //底部
        OnLeft(3), //左侧
        Invisible(1),  //不显示
        OnLineCtrl(4); //在线控制
    }

    enum class DisagreeAction(val No_: Int) {
        Exit(1), //退出
        ShowDialog(2), //弹框提示
        ShowToast(3), //显示Toast提示
        OnLineCtrl(4); //在线控制
    }

    /**
     * _value is the integer stored under "auth_state" and matched back in start2. UnAuth's -1 is
     * also the default read when nothing is stored.
     */
    enum class AuthMode(val _value: Int) {
        RealAuth (4),
        DatabaseCompareAuth(3),
        ServiceAutoPassAuth(2),
        LocalIDCardNoAuth(1),
        SkippedAuth(0),
        UnAuth(-1)
    }


    /**
     * Starts at 2 until setRegion is called. A value of 1 also switches the host that
     * runPolicyRequest uses for time sync.
     */
    private var region = 2
    private var listeners = ListenerRegistry<BooleanCallback>()


    /**
     * True while a curfew callback is pending on the main looper. Only the notify methods clear
     * it, so repeated scheduleCurfewCheck calls post at most one callback at a time.
     */
    private var scheduled = false
    /**
     * Calendar day constants for Friday to Sunday. Together with holidays, these are the only days
     * on which a minor gets the 20:00 hour.
     */
    private val weekendDays = arrayOf(
        Calendar.FRIDAY,
        Calendar.SATURDAY,
        Calendar.SUNDAY
    )

    // ========== 隐私政策验证方法 ==========

    //返回政策地区
    fun getRegion() = region

    //调整政策地区，类型是 Int
    fun setRegion(value: Int) {
        region = value
    }

    //检查用户是否接受了隐私政策
    @JvmStatic
    val isPolicyAccepted: Boolean
        get() = AuthState.listenerRegistry.hasState(1L)

    // ========== 宵禁控制方法 ==========

    //检查当前是否允许游戏（非未成年人始终允许）
    @JvmStatic
    fun isPolicyDeniedNow(context: Context): Boolean {
        // A non-minor returns true straight away, so the day and hour checks below apply only to
        // minors.
        if (!isMinor(context)) {
            return true
        }

        // The day and hour are read in fixed GMT+8 from getServerTime, so the device time zone
        // does not affect the result.
        val calendar = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+8"),
            Locale.CHINA
        )
        val currentTime = getServerTime()
        calendar.time = Date(currentTime)

        // 检查是否是可游戏日（周五至周日或节假日）
        val isCurfewDay = weekendDays.contains(
            calendar.get(Calendar.DAY_OF_WEEK)
        ) || HolidayChecker.isHoliday(calendar)

        // On any other day a minor gets false, whatever the hour.
        if (!isCurfewDay) {
            return false
        }

        // 检查是否处于20点时段
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        // Only 20:00 to 20:59 gives true. For example, Saturday 20:30 gives true, while Saturday
        // 21:05 or Tuesday 20:30 gives false.
        return currentHour == 20
    }

    /**
     * 获取当前时间
     */
    @JvmStatic
    fun getServerTime() = BootTime.now()

    /**
     * 检查是否是未成年人
     */
    @JvmStatic
    fun isMinor(context: Context): Boolean {
        // 先检查 Debug 设置
        val debugProps = DebugProps
        // A non-null debug birth date overrides the stored one. With neither present, 0L is passed
        // to AdultChecker.
        val birthDate = debugProps.debugBirthDate ?:
                PolicyPrefs.getLong(context, "user_birthday", 0L)

        return AdultChecker.isMinor(birthDate)
    }

    // ========== UI 相关方法 ==========
    /**
     * 通过 PolicyDialogHelper 检查政策
     */
    @JvmStatic
    fun hasCachedPolicy(context: Context) = PolicyDialogHelper(context).checkPolicy()

    /**
     * 创建政策文本构建器
     */
    @JvmStatic
    fun createPolicyViewBuilder(context: Context): PolicyTextBuilder = PolicyTextBuilder(context)

    /**
     * 创建提示弹窗构建器
     */
    @JvmStatic
    fun createPromptBuilder(context: Context): PrivacyDialog.Builder = PrivacyDialog.Builder(context)

    /**
     * 创建拒绝政策弹窗构建器
     */
    @JvmStatic
    fun createDisagreeBuilder(context: Context): NetworkErrorDialog.Builder = NetworkErrorDialog.Builder(context)

    /**
     * 在当前不允许游戏且弹窗未显示时显示提示弹窗
     */
    @JvmStatic
    fun showPolicyDialog(context: Context, listener: ActionCallback): Boolean {
        // The dialog is skipped while one is already open and whenever isPolicyDeniedNow is true.
        // It therefore appears only for a minor outside the 20:00 hour of an allowed day.
        if (HealthTipsDialog.isShownOnce || isPolicyDeniedNow(context)) {
            return false
        }

        createDialog(context, listener).apply {
            setOnDismissListener { onDialogDismissed(it) }
            // The flag is set before show() and cleared only by onDialogDismissed, so calls made
            // while the dialog is up return false.
            HealthTipsDialog.isShownOnce = true
            show()
        }

        return true
    }

    /**
     * 创建提示弹窗
     */
    @JvmStatic
    fun createDialog(context: Context, listener: ActionCallback): Dialog =
        HealthTipsDialog.Builder(context).setListener(listener).build()

    /**
     * 弹窗关闭回调处理
     */
    private fun onDialogDismissed(di: DialogInterface) {
        // Clearing the flag re-arms showPolicyDialog for the next call.
        HealthTipsDialog.isShownOnce = false
    }

    // ========== 回调注册方法 ==========

    /**
     * 添加回调监听器
     */
    @JvmStatic
    fun addListener(listener: BooleanCallback) {
        listeners.addListener(listener)
    }

    /**
     * 以 false 通知所有监听器
     */
    private fun notifyPolicyDenied() {
        // scheduled is reset after notifying, so a later scheduleCurfewCheck can post a new
        // callback.
        listeners.notifyListeners { it.onResult(false) }
        scheduled = false
    }

    /**
     * 以 true 通知所有监听器
     */
    private fun notifyPolicyAgree() {
        listeners.notifyListeners { it.onResult(true) }
        scheduled = false
    }

    /**
     * 为未成年人安排在可游戏时段开始或结束时通知监听器
     */
    fun scheduleCurfewCheck(context: Context) {
        // The method returns early while a callback is already pending or when the user is not a
        // minor.
        if (scheduled) return
        if (!isMinor(context)) return

        val calendar = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+8"),
            Locale.CHINA
        )
        val currentTime = getServerTime()
        calendar.time = Date(currentTime)
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)

        // 检查是否是可游戏日
        val isCurfewDay = weekendDays.contains(
            calendar.get(Calendar.DAY_OF_WEEK)
        ) || HolidayChecker.isHoliday(calendar)

        // Nothing is scheduled on ordinary days or from 21:00 onward, because the allowed hour is
        // over.
        if (!isCurfewDay || currentHour >= 21) return

        scheduled = true

        // The GMT+8 offset is a whole number of hours, so the remainder of the epoch time modulo
        // one hour equals the minutes and seconds past the local hour. For example, at 20:40 the
        // delay is 3,600,000 − 2,400,000 = 1,200,000 ms, which ends exactly at 21:00.
        if (currentHour == 20) {
            // 已经是20点，到21点时回调
            Handler(Looper.getMainLooper()).postDelayed({
                notifyPolicyDenied()
            }, 3600_000L - getServerTime() % 3600_000L)
        } else {
            // 还没到20点，计算到20点的时间
            val secondsUntil20 = (20 - currentHour) * 3600_000L

            // For example, at 18:15 the delay is 2 × 3,600,000 − 900,000 = 6,300,000 ms, which
            // ends at 20:00 and notifies listeners with true.
            Handler(Looper.getMainLooper()).postDelayed({
                notifyPolicyAgree()
            }, secondsUntil20 - getServerTime() % 3600_000L)
        }
    }

    // ========== 内部类 ==========

    class PolicyInitializer(private val application: Application) {
        /**
         * The callback passed to showPolicyDialog. While it is null, both notifications and
         * pending shows do nothing.
         */
        private var listener: ActionCallback? = null
        /**
         * Held weakly so that tracking does not keep a finished activity alive. It is cleared on
         * pause, so it is non-null only for a resumed activity.
         */
        private var topActivity: WeakReference<Activity>? = null
        private var deferCheck = false
        /**
         * Set when a notification arrives with no tracked activity, and consumed on the next
         * tracked resume.
         */
        private var pendingShow = false
        private var cacheEnabled = false

        fun setRegion(value: Int): PolicyInitializer {
            EwPolicySDK.setRegion(value)
            return this
        }

        /**
         * Runs only from start2, and only when deferCheck is true.
         */
        private fun registerCallbacks() {
            // 设置定时检查
            scheduleCurfewCheck(application)
            addListener(object : BooleanCallback {
                override fun onResult(result: Boolean) {
                    // The Boolean result is ignored here, because showPolicyDialog itself decides
                    // from the current time whether to show anything.
                    listener?.let { l ->
                        // 检查是否有Activity可用
                        val activity = topActivity?.get()
                        if (activity != null) {
                            showPolicyDialog(activity, l)
                        } else {
                            pendingShow = true
                        }
                    }
                }
            })

            // 注册Activity生命周期管理
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

                override fun onActivityResumed(activity: Activity) {
                    // Activities whose class name starts with one of these prefixes are ignored,
                    // so their screens never become topActivity and never host the dialog.
                    for (p in arrayOf("com.bytedance", "com.mbridge", "com.anythink", "cn.com.chinatelecom", "cn.m4399", "com.kwad", "com.qq", "com.ss.android", "com.tencent", "com.huawei", "com.baidu", "com.google", "com.android","com.applovin","com.chartboost", "com.inmobi", "com.facebook", "com.vungle", "com.smaato", "com.adcolony", "com.ironsource", "com.fyber", "com.unity3d")) {
                        if(activity.javaClass.name.startsWith(p)) return
                    }
                    // Activities are compared by reference, so the weak reference is replaced only
                    // when a different activity resumes.
                    if (topActivity?.get() != activity) {
                        topActivity = WeakReference(activity)
                    }
                    // If listener is null, pendingShow stays set until a later resume with a
                    // listener present.
                    if (pendingShow) {
                        listener?.let { l ->
                            showPolicyDialog(activity, l)
                            pendingShow = false
                        }
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    // The reference is cleared only when the tracked activity pauses, so pausing
                    // any other activity leaves it in place.
                    if (topActivity?.get() == activity) {
                        topActivity = null
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            })
        }

        /**
         * Runs on the thread started by start2, so the network calls stay off the main thread.
         */
        private fun runPolicyRequest() {
            val networkUtil = PolicyHttpUtil

            // 检查网络状态
            if (!networkUtil.isNetworkAvailable(application)) {
                // Without a network connection, both the time sync and the holiday update are
                // skipped.
                return
            }

            // 同步网络时间
            val timeUrl = if (getRegion() == 1) "https://www.baidu.com" else "https://www.google.com"
            // The time sync host depends on getRegion(): 1 picks one host, and any other value
            // picks the other.
            networkUtil.syncServerTime(timeUrl, 3, application)

            // 拉取节假日信息
            if (cacheEnabled) {
                // Holiday data is refreshed only when cacheEnabled is true, which is the same flag
                // that gates restoring the auth mode in start2.
                HolidayChecker.updateHolidays(application)
            }
        }

        /**
         * Persisted state is restored before the background thread and any curfew scheduling run,
         * so isPolicyAccepted and getServerTime read restored values from then on.
         */
        fun start2() {
            // 初始化隐私状态存储器
            val privacyStateStore = PersistedFlagState(application, "policy_state")

            // 注册监听器
            AuthState.listenerRegistry.restore(privacyStateStore)

            if (cacheEnabled) {
                // 恢复当前认证方式
                val savedAuthMode = PolicyPrefs.getInt(application, "auth_state", AuthMode.UnAuth._value)
                // The stored integer is matched against each AuthMode._value. If nothing matches,
                // AuthState.authMode keeps its previous value.
                for (value in AuthMode.values()) {
                    if (value._value == savedAuthMode) {
                        AuthState.authMode = value
                        break
                    }
                }
            }

            // 恢复启动时间
            BootTime.restore(application)

            //start BG Job
            Thread { runPolicyRequest() }.start()

            // 按需注册回调
            if (deferCheck) {
                // Curfew scheduling and activity tracking are installed only when deferCheck is
                // true.
                registerCallbacks()
            }
        }
    }
}
