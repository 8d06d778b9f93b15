/*
 * Online A/B configuration: experiments, fixed settings by name, a cap on concurrent experiments
 * (default 1) and events needing experiment parameters.
 */
package com.ixtafen.lib.config.abtest.config;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ABTest在线配置
 */
public class ABTestConfig {
    public List<ABConfig> abList = new ArrayList<>();
    public Map<String, ABFixed> fixed = new HashMap<>();
    /**
     * 同时参与的最大实验数量
     */
    public int maxABSize = 1;
    /**
     * 需要附加实验参数的事件
     */
    @Nullable
    public List<String> listenEvent = null;

    @Nullable
    public ABConfig findTest(String name) {
        // Scans in list order, so the first of duplicate names wins; null names are skipped and no
        // match returns null.
        for (ABConfig config : abList) {
            if (config.name != null && config.name.equals(name)) {
                return config;
            }
        }
        return null;
    }

    @Nullable
    public ABFixed getFixed(String name) {
        return fixed.get(name);
    }
}
