/*
 * Reports the result of asking for a fid: the fid itself, or an error text.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface GetFidCallBack {
    void onSuccess(String fid);

    void onFailed(String error);
}
