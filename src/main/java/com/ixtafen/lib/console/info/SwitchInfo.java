/*
 * Pairs a console toggle's label with the callback that reads and writes it.
 */
package com.ixtafen.lib.console.info;

import com.ixtafen.lib.console.imp.SwitchCallback;

/**
 * 控制台开关
 */
public class SwitchInfo {
    public String name;
    public SwitchCallback callback;
}
