/*
 * Exposes one long value through getLength; implementations define what it measures.
 */
package com.bytedance.sdk.component.image2;

public interface ContentLength {
   long getLength();
}
