/*
 * Single-method callback that receives an A/B test value as an ABValueInfo.
 */
package com.ixtafen.lib.config.callback;

import androidx.annotation.NonNull;

import com.ixtafen.lib.config.abtest.info.ABValueInfo;

/**
 * AB测试取值回调
 */
public interface ABValueCallback {
    void onValue(@NonNull ABValueInfo info);
}
