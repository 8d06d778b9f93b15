/*
 * Keeps a once-daily reminder alarm set for 20:00 local time, and on Android O and later briefly
 * runs the service in the foreground. onCreate and onTaskRemoved call the companion's applyAlarm.
 * It cancels any pending alarm, works out the next 20:00 slot and registers a broadcast
 * PendingIntent aimed at AlarmReceiver. When that alarm fires, the receiver posts a wake reminder
 * if lastActiveTime is more than an hour away from now, then schedules the next alarm. alarmIntent
 * in the companion holds the last registered intent so that cancelAlarm can withdraw it.
 */
package com.zaldelia.ixtafen.timber.service

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.zaldelia.ixtafen.timber.R
import com.zaldelia.ixtafen.timber.ui.activity.MainActivity
import notification.NotificationHelper
import java.util.Calendar
import java.util.concurrent.TimeUnit

class LumberOutService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The alarm is scheduled here only when forceAlarm is set or MainActivity reports that it
        // is not running.
        if (forceAlarm || !MainActivity.isRunning()) {
            applyAlarm(this, true)
        }
        startForegroundChannel()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // This cancels and then re-registers, so removing the task from recents leaves one freshly
        // computed alarm pending.
        applyAlarm(this, false)
        applyAlarm(this, true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreation runs onCreate again.
        return START_STICKY
    }

    private fun startForegroundChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId: String = getString(R.string.cc_fcm_notification_channel_id)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Clears every notification this app has posted before the foreground notification is
            // shown.
            notificationManager.cancelAll()
            val builder = NotificationChannel(
                channelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_NONE
            )
            notificationManager.createNotificationChannel(builder)
            // Uses notification id 1, and the stopForeground(true) posted below removes it again
            // 8000 ms later.
            startForeground(1, NotificationHelper.buildNotification(this, null, null))
            // Leave the foreground state again after a short while
            Handler(Looper.getMainLooper()).postDelayed({
                stopForeground(
                    true
                )
            }, 8000)
        }
    }

    class AlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            // Math.abs makes a lastActiveTime in the future count as well. With the default of 0L
            // the gap is always far above one hour, so the reminder is shown.
            if (Math.abs(
                    lastActiveTime - System.currentTimeMillis()
                ) > TimeUnit.HOURS.toMillis(1)
            ) {
                NotificationHelper.showNotification(
                    context!!,
                    context.getString(R.string.Push_title_wake),
                    context.getString(R.string.Push_text_wake)
                )
            }
            // When the alarm fires at 20:00 the hour is 20, so applyAlarm moves the next alarm to
            // 20:00 tomorrow.
            AlarmScheduler.applyAlarm(context, true)
        }


    }

    companion object AlarmScheduler {
        private var forceAlarm: Boolean = false
        private var lastActiveTime = 0L
        private var alarmIntent: PendingIntent? = null

        private fun applyAlarm(context: Context, status: Boolean) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (status) {
                cancelAlarm(context)
                // Next alarm at 20:00, moved to tomorrow when today's slot is already too close or past
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                val h = calendar.get(Calendar.HOUR_OF_DAY)
                // The && binds tighter than ||. At 21:00 the alarm moves to tomorrow. At 19:30
                // with activity 10 minutes ago it also moves to tomorrow, and at 19:30 with no
                // recent activity it stays at 20:00 today.
                if (h >= 20 || h >= 19 && Math.abs(
                        lastActiveTime - System.currentTimeMillis()
                    ) < TimeUnit.HOURS.toMillis(1)
                ) {
                    // Adding a day before the time fields are overwritten keeps tomorrow's date
                    // while the time becomes 20:00:00.000.
                    calendar.timeInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
                }
                calendar[Calendar.HOUR_OF_DAY] = 20
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                val firstTime = calendar.timeInMillis
                val i = Intent(
                    context, AlarmReceiver::class.java
                )
                // Request code 0 with FLAG_UPDATE_CURRENT means every call matches the same
                // broadcast PendingIntent.
                alarmIntent =
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        i,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                if (alarmIntent != null) {
                    // AlarmManager.set may batch the alarm on newer Android versions, so delivery
                    // can come somewhat after firstTime.
                    am.set(AlarmManager.RTC_WAKEUP, firstTime, alarmIntent!!)
                }
            } else {
                cancelAlarm(context)
            }
        }

        private fun cancelAlarm(context: Context) {
            if (alarmIntent != null) {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.cancel(alarmIntent!!)
                // Clearing the field after cancelling makes a second call do nothing.
                alarmIntent = null
            }
        }
    }
}
