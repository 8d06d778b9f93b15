/*
 * Runs the alarm receiver nested in LumberOutService directly under Robolectric and checks its two
 * effects: a notification titled "Time to play" is posted, and the next alarm is armed for 20:00
 * local time.
 */
package com.zaldelia.ixtafen.timber.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void showsTheReminderAndArmsTheNextAlarmAtEight() {
        new LumberOutService.AlarmReceiver().onReceive(app, new Intent());

        // get(0) takes the first notification posted, so the receiver has to post at least one.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Time to play", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar next = Calendar.getInstance();
        // The trigger time is read back through a Calendar in the default time zone, so the hour
        // and minute checks are local wall-clock values, 20 and 0.
        next.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(20, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
    }
}
