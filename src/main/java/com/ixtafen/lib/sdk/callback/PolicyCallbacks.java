/*
 * Final class holding a static register method that accepts a PolicyListener.
 */
package com.ixtafen.lib.sdk.callback;

public final class PolicyCallbacks {

    public static void register(PolicyListener listener) {

    }
}
