/*
 * One experiment parameter as a key and value pair for display.
 */
package com.ixtafen.lib.config.abtest.info;

/**
 * 实验参数，用于显示
 */
public class ABParameterInfo {
    public String key;
    public String value;
}
