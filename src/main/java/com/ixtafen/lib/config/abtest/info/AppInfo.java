/*
 * Version codes and names at first install and now, plus first install date, time and channel.
 */
package com.ixtafen.lib.config.abtest.info;

/**
 * App版本信息：首次安装与当前
 */
public class AppInfo {
    public int firstVerCode;
    public int nowVerCode;
    public String firstVerName;
    public String nowVerName;
    public String firstDate;
    public long firstTime;
    public String channel;
}
