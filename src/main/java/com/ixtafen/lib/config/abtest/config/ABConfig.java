/*
 * Plain holder for one A/B test setting, read and written through public fields, with appVer,
 * isOnlyNew and isOnlyEqualVer carrying the targeting flags described on them.
 */
package com.ixtafen.lib.config.abtest.config;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ABConfig {
    @Nullable
    public String name = null;
    /**
     * 配置起始版本
     */
    public int appVer = 0;
    /**
     * 是否仅装新用户生效（true:新用户；false:全量用户）
     */
    public boolean isOnlyNew = true;

    /**
     * 是否仅在版本相同时生效
     */
    public boolean isOnlyEqualVer = true;
    /**
     * 简单备注
     */
    @Nullable
    public String desc = null;
    @Nullable
    public List<Map<String, String>> data = new ArrayList<>();
    @Nullable
    public ABCtrl ctrl = null;

    /**
     * Valid only with a name and at least one data map. An empty list fails the same as a null
     * one, and ctrl may stay null.
     */
    public boolean check() {
        return name != null && data != null && data.size() > 0;
    }
}
