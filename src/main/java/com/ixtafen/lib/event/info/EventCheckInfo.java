/*
 * An event from the tracking doc with its parameter names and a pass flag.
 */
package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 埋点文档中的事件及其参数
 */
public class EventCheckInfo {
    public String eventName;
    public List<String> parameters = new ArrayList<>();
    public boolean isPass;
}
