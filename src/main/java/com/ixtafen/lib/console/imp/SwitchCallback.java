/*
 * Reads a console toggle's current value and applies changes made by the user.
 */
package com.ixtafen.lib.console.imp;

/**
 * 控制台开关：读取和写入一个设置
 */
public interface SwitchCallback {
    boolean onGet();

    void onChange(boolean isChecked);
}
