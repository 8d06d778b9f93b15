/*
 * Mutable status line for one console service: a name, content text, a tip and a state code. A
 * fresh instance has null texts and state 0, the unchecked value, and the setters do no checking,
 * so any int can be stored as the state.
 */
package com.ixtafen.lib.console.info;

/**
 * 服务状态。state: 0 未检查，1 正常，2 错误，4 警告
 */
public class ServiceStatus {
    private String name;
    private String content;
    private String tip;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
