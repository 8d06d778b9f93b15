/*
 * Implemented by StateItemLayout and StateTagLayout to return their stored message.
 */
package com.ixtafen.lib.ui.console.layout;

public interface StateMessageProvider {

    String getMsg();
}
