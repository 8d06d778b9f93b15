/*
 * An EventTracker subclass created with its own new listener set.
 */
package com.ixtafen.event.internal

import com.ixtafen.remote_config.observers.ListenerSet

class DefaultEventTracker protected constructor() : EventTracker(
    ListenerSet()
)
