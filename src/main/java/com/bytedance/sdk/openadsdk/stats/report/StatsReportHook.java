/*
 * Thread-statistics listener that turns each snapshot into a deferred StatsManager task. The
 * task's createPayload runs later, checks the settings and the snapshot, and builds a StatsEvent
 * or returns null.
 */
package com.bytedance.sdk.openadsdk.stats.report;

import com.bytedance.common.base.thread.ThreadStats;
import com.bytedance.common.base.thread.ThreadStatsListener;
import com.bytedance.sdk.openadsdk.core.SdkManager;
import com.bytedance.sdk.openadsdk.stats.StatsManager;
import com.bytedance.sdk.openadsdk.stats.StatsTask;
import com.bytedance.sdk.openadsdk.stats.event.ReportPayload;
import com.bytedance.sdk.openadsdk.stats.event.StatsEvent;

/**
 * 线程上报插桩
 */
public class StatsReportHook implements ThreadStatsListener {

    @Override
    public void onReport(ThreadStats.Snapshot list) {
        StatsManager.getInstance().submitTask(new StatsTask() {
            @Override
            public ReportPayload createPayload() throws Exception {
                // The settings flag is read when the payload is created, not when onReport is
                // called; if it is disabled or the snapshot has no data, null is returned instead
                // of an event.
                if (SdkManager.getSettings().isThreadStatsEnabled() && list != null
                        && list.getData() != null) {
                    // The appId field carries a fixed label and the version field carries the
                    // snapshot data's string form.
                    return StatsEvent.create().setAppId("stats_sdk_thread_num").setVersion(list.getData().toString());
                }
                return null;
            }
        });
    }
}
