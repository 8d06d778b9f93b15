/*
 * Builds notifications that open the app's launch activity when tapped and go away once tapped.
 * buildNotification returns one on the service's channel for the caller to post, and
 * showNotification posts a reminder on its own channel. Both go through build and differ only in
 * the channel id.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zaldelia.ixtafen.timber.R

/**
 * Builds the app's notifications. Tapping one opens the launcher activity.
 */
object NotificationHelper {

    private const val REMINDER_CHANNEL_ID = "reminder"
    /**
     * A fixed id, so a new reminder replaces one still showing instead of stacking beside it.
     */
    private const val REMINDER_ID = 2

    /**
     * On the channel the service creates for its foreground notification.
     */
    fun buildNotification(context: Context, title: String?, text: String?): Notification {
        return build(context, context.getString(R.string.cc_fcm_notification_channel_id), title, text)
    }

    /**
     * Posts the reminder on its own channel, which is created on first use.
     */
    fun showNotification(context: Context, title: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8.0. Creating a channel that already exists doesn't
        // reset the importance the user chose, so repeating the call on each post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(REMINDER_CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        manager.notify(REMINDER_ID, build(context, REMINDER_CHANNEL_ID, title, text))
    }

    private fun build(context: Context, channelId: String, title: String?, text: String?): Notification {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // FLAG_IMMUTABLE is required on Android 12 and later. With request code 0 and the same
        // launch intent, every notification here shares one PendingIntent.
        val contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
    }
}
