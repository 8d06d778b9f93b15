/*
 * An in-app purchase event identified by a non-null name, convertible to a Bundle.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 内购事件
 */
public class PayEventInfo {
    @NonNull
    public final String eventName;

    public PayEventInfo(@NonNull String eventName) {
        this.eventName = eventName;
    }

    public Bundle toBundle() {
        return new Bundle();
    }
}
