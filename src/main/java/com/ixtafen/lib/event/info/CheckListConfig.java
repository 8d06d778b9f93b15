/*
 * One check rule: a title, the event name and the parameter values it lists, starting empty.
 */
package com.ixtafen.lib.event.info;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查规则，来自 ixtafen_event_check_list.json
 */
public class CheckListConfig {
    public String title;
    public String eventName;
    public Map<String, Object> parameter = new HashMap<>();
}
