/*
 * Supplies one non-null status line for a console service.
 */
package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.ServiceStatus;

/**
 * 控制台服务：提供一行服务状态
 */
public interface ServiceImp {
    @NonNull
    ServiceStatus onGetStatus();
}
