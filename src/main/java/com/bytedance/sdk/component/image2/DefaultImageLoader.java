/*
 * Loads according to the given LoadOptions and returns a result typed as some LoadResult subtype.
 */
package com.bytedance.sdk.component.image2;

public interface DefaultImageLoader<T extends LoadResult> {
   T load(LoadOptions options);
}
