/*
 * greenDAO column metadata for an event table: each Property lists ordinal, Java type, field name,
 * primary-key flag and column name, with id as the _id primary key.
 */
package com.ixtafen.event.database.model;

import org.greenrobot.greendao.Property;

public class EventDao$Properties {
    public final static Property id = new Property(0, Long.class, "id", true, "_id");
    public final static Property name = new Property(1, String.class, "name", false, "NAME");
    public final static Property timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
    public final static Property state = new Property(3, int.class, "state", false, "STATE");
    public final static Property platform = new Property(4, int.class, "platform", false, "PLATFORM");
}
