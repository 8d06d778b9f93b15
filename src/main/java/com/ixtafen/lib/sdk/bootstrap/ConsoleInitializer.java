package com.ixtafen.lib.sdk.bootstrap;

import android.content.Context;

import com.ixtafen.lib.console.IxtafenConsole;

/**
 * 控制台初始化。
 */
public class ConsoleInitializer {

    /**
     * Passes the context straight to IxtafenConsole.init.
     */
    public static void init(Context context) {
        IxtafenConsole.init(context);
    }
}
