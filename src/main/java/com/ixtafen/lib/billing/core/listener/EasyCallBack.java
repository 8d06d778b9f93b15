/*
 * Answers a single billing call with the store's result and a non-null value of type T.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;

/**
 * Answers one billing call.
 */
public interface EasyCallBack<T> {
    void callback(@NonNull BillingEasyResult result, @NonNull T t);
}
