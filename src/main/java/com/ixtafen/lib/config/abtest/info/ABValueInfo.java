/*
 * One experiment a user is in; it starts invalid at position -1 with no parameters.
 */
package com.ixtafen.lib.config.abtest.info;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户参与的实验：方案位置与参数
 */
public class ABValueInfo {
    public String name;
    public String desc;
    /**
     * 方案位置，-1 表示默认值或固定配置
     */
    public int position = -1;
    public boolean isValid = false;
    public Map<String, String> parameterMap = new HashMap<>();

    public ABValueInfo(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public boolean isValid() {
        return isValid;
    }

    public String toParameterString() {
        StringBuilder builder = new StringBuilder();
        // Entries come in HashMap order, each as tab, key, colon, value, with a newline between
        // entries but none after; {a=1, b=2} may give "\ta:1\n\tb:2", and an empty map gives an
        // empty string.
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append("\t").append(entry.getKey()).append(":").append(entry.getValue());
        }
        return builder.toString();
    }
}
