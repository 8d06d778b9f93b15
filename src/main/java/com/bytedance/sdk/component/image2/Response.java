/*
 * The outcome of a request: status code, success flag, nullable headers, ContentLength metadata, a
 * key, and a typed value exposed through getData and getResult and set through setValue.
 */
package com.bytedance.sdk.component.image2;

import androidx.annotation.Nullable;

import java.util.Map;

public interface Response<T> {
   ContentLength getMetadata();

   int getStatusCode();

   boolean isSuccess();

   @Nullable
   Map<String, String> getHeaders();

   T getData();

   String getKey();

   T getResult();

   void setValue(T value);
}
