/*
 * One expected event: its name, required parameter names and check result.
 */
package com.ixtafen.lib.ui.event;

import java.util.ArrayList;
import java.util.List;

class CheckedEvent {
    public String eventName;
    public boolean passed;
    public List<String> requiredParams = new ArrayList<>();
}
