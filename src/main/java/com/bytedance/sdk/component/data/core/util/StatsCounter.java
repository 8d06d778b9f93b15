/*
 * Adds a delta to a caller-owned AtomicLong only while the shared default LogConfig exists and has
 * stats enabled; a null counter is silently skipped.
 */
package com.bytedance.sdk.component.data.core.util;

import com.bytedance.sdk.component.data.core.DatabaseConfig;
import com.bytedance.sdk.component.data.core.LogConfig;

import java.util.concurrent.atomic.AtomicLong;

/**
 * @类名：StatsCounter
 * @描述：计数统计类(仅在配置开启统计时累加)
 */

public class StatsCounter {

    public static void addIfEnabled(AtomicLong counter, int delta) {
        LogConfig defaultConfig = DatabaseConfig.getInstance().getDefaultConfig();
        if (defaultConfig != null && defaultConfig.isStatsEnabled()) {
            if (counter != null) {
                // getAndAdd is atomic, so concurrent callers never lose increments; a negative
                // delta lowers the count.
                counter.getAndAdd(delta);
            }
        }
    }

}
