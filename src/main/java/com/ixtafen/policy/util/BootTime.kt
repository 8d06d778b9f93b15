/*
 * Estimates the current wall-clock time as a stored boot instant plus SystemClock.elapsedRealtime,
 * so later changes to the device clock do not move the result until a reboot or a sync. restore
 * reloads the saved boot instant when checkRebooted finds no reboot, detecting reboots by boot
 * count or by a stored flag. syncTime replaces the boot instant with one derived from an external
 * time and saves it.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

internal object BootTime {
    /**
     * Initial guess from the current clock, later replaced by restore or syncTime.
     */
    private var bootWallTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    private var wallClockOffset = 0L


    fun now(): Long {
        if (DebugProps.localTimeDebug) {
            return System.currentTimeMillis()
        }
        return bootWallTime + SystemClock.elapsedRealtime()
    }

    private fun checkRebooted(context: Context): Boolean {
        var shutdown: Boolean
        // Settings.Global.BOOT_COUNT exists from API 24; older devices and missing settings fall
        // back to the stored "shutdown" flag, which reads as true when never written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val bootCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
                val lastBootCount = PolicyPrefs.getInt(context, "bootCount", 0)
                shutdown = lastBootCount != bootCount
                if (shutdown) {
                    PolicyPrefs.putValue(context, "bootCount", int = bootCount)
                }
            } catch (e: Settings.SettingNotFoundException) {
                shutdown = PolicyPrefs.getBoolean(context, "shutdown", true)
            }

        } else {
            shutdown = PolicyPrefs.getBoolean(context, "shutdown", true)
        }

        if (shutdown) {
            PolicyPrefs.putBoolean(context, "shutdown", false)
            saveBootTime(context)
        }
        return shutdown
    }

    /**
     * Kept both in memory and in preferences so restore can reuse it after the process restarts.
     */
    private fun saveBootTime(context: Context, bootTime: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    ) {
        bootWallTime = bootTime
        PolicyPrefs.putLong(context, "bootTime", bootTime)
    }

    fun restore(context: Context) {
        val saveBootTime = PolicyPrefs.getLong(context, "bootTime", 0L)

        val wallTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        // Equal means the clock has not moved since the saved boot instant, so no offset is
        // needed.
        if (wallTime == saveBootTime) {
            wallClockOffset = 0
        } else {
            if (!checkRebooted(context)) {
                // Keeps the saved boot instant and ignores clock changes since then; for example,
                // saved 1000 and current estimate 1500 give an offset of 1000 - 1500 = -500.
                bootWallTime = saveBootTime
            }
            wallClockOffset = bootWallTime + SystemClock.elapsedRealtime() - System.currentTimeMillis()
        }
    }

    fun syncTime(context: Context, timeMillis: Long) {
        val wallTime = System.currentTimeMillis()
        wallClockOffset = timeMillis - wallTime

        val bt = timeMillis - SystemClock.elapsedRealtime()
        if (bootWallTime != bt) {
            saveBootTime(context, bt)
        }
    }
}
