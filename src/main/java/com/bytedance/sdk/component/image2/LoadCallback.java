/*
 * Receives either an error (code, message and a nullable Throwable) or a successful Response.
 */
package com.bytedance.sdk.component.image2;

import androidx.annotation.Nullable;

public interface LoadCallback<T> {
   void onError(int code, String message, @Nullable Throwable throwable);

   void onSuccess(Response<T> response);
}
