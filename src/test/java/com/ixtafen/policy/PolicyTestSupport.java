package com.ixtafen.policy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixtafen.policy.util.BootTime;

import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

final class PolicyTestSupport {

    /**
     * Starts the policy runtime with no network and waits for its background job, which then
     * returns before the time sync, so no host is called (not even after this test's reset).
     */
    static void startOffline(Application app, int region) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new EwPolicySDK.PolicyInitializer(app).setRegion(region).start2();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    static void makeMinor(Context context) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -10);
        context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit()
                .putLong("user_birthday", birth.getTimeInMillis()).commit();
    }

    /** Sets the trusted clock as a successful time sync would, to the given hour in GMT+8. */
    static void setTrustedTime(Context context, int year, int month, int day, int hour, int minute) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        time.clear();
        time.set(year, month, day, hour, minute);
        BootTime.INSTANCE.syncTime(context, time.getTimeInMillis());
    }
}
