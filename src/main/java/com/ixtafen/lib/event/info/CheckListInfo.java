/*
 * Outcome of one check rule: pass, error and contained flags and the rule's values per parameter.
 */
package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查结果，按规则标题保存
 */
public class CheckListInfo {
    public String title;
    public boolean isContains;
    public boolean isError;
    public boolean isPass;
    /**
     * 规则列出的参数值
     */
    public Map<String, List<Object>> parameter = new HashMap<>();

    public void add(String key, Object value) {
        // Creates the key's list on first use and keeps duplicate values.
        List<Object> values = parameter.get(key);
        if (values == null) {
            values = new ArrayList<>();
            parameter.put(key, values);
        }
        values.add(value);
    }

    /**
     * 用规则当前的值列表替换保存的列表
     */
    public void refresh(String key, Object value) {
        // Old values are dropped first; a List is spread item by item, while any other value, null
        // included, becomes a one-item list.
        parameter.remove(key);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                add(key, item);
            }
        } else {
            add(key, value);
        }
    }

    public boolean check() {
        return isPass;
    }
}
