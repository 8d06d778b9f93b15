/*
 * A plain mutable holder for one check item; a fresh instance has a null name and tag and state 0,
 * the not-yet-seen value.
 */
package com.ixtafen.lib.console.info;

/**
 * 检查项状态。state: 0 未出现，1 通过，2 失败
 */
public class CheckStatus {
    private String name;
    private String tag;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
