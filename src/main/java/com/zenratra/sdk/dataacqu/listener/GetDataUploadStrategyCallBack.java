package com.zenratra.sdk.dataacqu.listener;

/**
 * The upload strategy from the config endpoint: batch size, timer gap (seconds) and compression.
 */
public interface GetDataUploadStrategyCallBack {
    void onFailed(String error);

    void onSuccess(int mount, int gap, int enCode, int encodeMount);
}
