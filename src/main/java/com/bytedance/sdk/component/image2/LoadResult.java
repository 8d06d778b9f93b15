/*
 * The result of a load: a typed body, headers, status code, message and ContentLength metadata.
 */
package com.bytedance.sdk.component.image2;

import java.util.Map;

public interface LoadResult<T> {
   T getBody();

   Map<String, String> getHeaders();

   ContentLength getMetadata();

   String getMessage();

   int getStatusCode();
}
