/*
 * Supplies the console's check list; an implementation must return a non-null list of statuses.
 */
package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.CheckStatus;

import java.util.List;

/**
 * 控制台检查列表
 */
public interface CheckImp {
    @NonNull
    List<CheckStatus> onGetStatus();
}
