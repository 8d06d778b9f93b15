/*
 * Tracks total foreground time in milliseconds: onResume stamps the start, onPause adds the
 * elapsed span to the total and saves it, and the total is reloaded from preferences when the
 * class is first loaded.
 */
package com.ixtafen.lib.sdk.helper;

import androidx.annotation.Keep;

import com.ixtafen.lib.log.IxtafenLog;

import com.ixtafen.lib.core.util.SharedPrefs;

@Keep
public class LifeTimeHelper {

    public static long mLifeTime; // 累计的使用时长
    public static long mLastTime; // 最后一次onResume的时间

    private static final String LIFE_TIME_KEY = "ixtafen_sdk_life_time";

    static {
        mLifeTime = SharedPrefs.getLong(LIFE_TIME_KEY, 0L);
        mLastTime = 0L;
    }

    /**
     * Returns the total plus the time since the last onResume while in the foreground, without
     * changing the stored total.
     */
    public static long getLifeTime() {
        if (mLastTime == 0L) {
            return mLifeTime;
        }
        return mLifeTime + (System.currentTimeMillis() - mLastTime);
    }

    public static void onPause() {
        if (mLastTime != 0L) {
            mLifeTime += (System.currentTimeMillis() - mLastTime);
        }
        mLastTime = 0L;
        SharedPrefs.putLong(LIFE_TIME_KEY, mLifeTime);
        IxtafenLog.i("【onPause】lifeTime=" + mLifeTime / 1000 + "秒");
    }

    public static void onResume() {
        mLastTime = System.currentTimeMillis();
    }

}
