/*
 * A single callback that receives a String message.
 */
package com.bytedance.sdk.component.image2;

public interface Logger2 {
   void onMessage(String message);
}
