/*
 * Reports whether the data agent started, with the error text on failure.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String error);
}
