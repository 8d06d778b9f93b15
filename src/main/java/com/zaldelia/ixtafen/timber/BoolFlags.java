/*
 * Holds one shared boxed flag whose value is false.
 */
package com.zaldelia.ixtafen.timber;

public final class BoolFlags {

    public static final Boolean DISABLED = false;
}
