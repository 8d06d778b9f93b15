// Stand-in for the Huawei HMF task success listener (com.huawei.hmf:tasks).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
