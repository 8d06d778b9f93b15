/*
 * Static entry points for ABTest: parameter writes and plan group lookups are passed unchanged to
 * IxtafenABTest, and each does or returns exactly what that call does.
 */
package com.ixtafen.lib.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ABTest的对外入口，转发到{@link IxtafenABTest}。
 */
public class AbTestFacade {

    /**
     * 设置ABTest参数。
     */
    public static void putConfig(@NonNull String plan, @NonNull String defaultKey, @Nullable String key) {
        IxtafenABTest.saveAdminParameter(plan, defaultKey, key);
    }

    /**
     * ABTest获取AB分组。
     */
    public static String getTestValue(int planId) {
        return IxtafenABTest.getPlanLetter(planId);
    }

}
