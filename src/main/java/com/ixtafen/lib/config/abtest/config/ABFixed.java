/*
 * Fixed settings outside any experiment: parameters given directly in parameterMap, which starts
 * empty, with isOnlyNew defaulting to true.
 */
package com.ixtafen.lib.config.abtest.config;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 固定配置：不参与实验，直接使用给定参数
 */
public class ABFixed {
    /**
     * 是否仅装新用户生效
     */
    public boolean isOnlyNew = true;
    @Nullable
    public String desc = null;
    public Map<String, String> parameterMap = new HashMap<>();
}
