/*
 * Passes each logged message on to a wrapped Logger2 when one is set, and otherwise drops it.
 */
package com.bytedance.sdk.component.image;

import com.bytedance.sdk.component.image.Logger2;

public class ForwardingLogger implements Logger2 {
    private Logger2 logger;
    @Override
    public void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
