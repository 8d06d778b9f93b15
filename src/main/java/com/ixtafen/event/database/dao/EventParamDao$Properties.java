/*
 * greenDAO column metadata for event parameters, each row keyed by a nullable Long id in the _id
 * column and holding a name plus string, long and double value columns.
 */
package com.ixtafen.event.database.dao;

import org.greenrobot.greendao.Property;

public class EventParamDao$Properties {
    public final static Property id = new Property(0, Long.class, "id", true, "_id");
    public final static Property name = new Property(1, String.class, "name", false, "NAME");
    /**
     * Column names mix snake_case and uppercase, and queries must use them exactly as given here.
     */
    public final static Property strValue = new Property(2, String.class, "strValue", false, "str_value");
    public final static Property longValue = new Property(3, long.class, "longValue", false, "long_value");
    public final static Property doubleValue = new Property(4, double.class, "doubleValue", false, "double_value");
    public final static Property type = new Property(5, int.class, "type", false, "TYPE");
    public final static Property state = new Property(6, int.class, "state", false, "STATE");
    /**
     * eventId is a primitive long and cannot be null, unlike the boxed Long id.
     */
    public final static Property eventId = new Property(7, long.class, "eventId", false, "event_id");
    public final static Property eventName = new Property(8, String.class, "eventName", false, "event_name");
    public final static Property timestamp = new Property(9, long.class, "timestamp", false, "TIMESTAMP");
}
