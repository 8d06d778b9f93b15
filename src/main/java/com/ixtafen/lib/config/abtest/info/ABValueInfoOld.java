/*
 * Old one-parameter experiment history: the plan position and its single value.
 */
package com.ixtafen.lib.config.abtest.info;

/**
 * 旧版(v2)实验历史：一个实验一个参数
 */
public class ABValueInfoOld {
    public int position;
    public String value;
}
