/*
 * A console plugin: label, icon resource id and an activity class.
 */
package com.ixtafen.lib.console.info;

/**
 * 控制台插件
 */
public class PluginInfo {
    public String name;
    public int iconId;
    public Class<?> activityClass;
}
