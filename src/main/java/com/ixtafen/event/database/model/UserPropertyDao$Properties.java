/*
 * greenDAO column metadata for a user property table: name, string value, timestamp, state and
 * platform, with a nullable Long id as the _id primary key.
 */
package com.ixtafen.event.database.model;

import org.greenrobot.greendao.Property;

public class UserPropertyDao$Properties {
    public final static Property id = new Property(0, Long.class, "id", true, "_id");
    public final static Property name = new Property(1, String.class, "name", false, "NAME");
    public final static Property value = new Property(2, String.class, "value", false, "VALUE");
    public final static Property timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
    public final static Property state = new Property(4, int.class, "state", false, "STATE");
    public final static Property platform = new Property(5, int.class, "platform", false, "PLATFORM");
}
