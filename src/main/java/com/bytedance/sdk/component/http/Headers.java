/*
 * Wraps a flat array of alternating header names and values, indexing pair i at positions 2i and
 * 2i+1.
 */
package com.bytedance.sdk.component.http;

public final class Headers {
    private final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        // Integer division drops an unpaired trailing name, so an array of five entries gives two
        // pairs.
        return namesAndValues.length / 2;
    }

    public String value(int i) {
        return namesAndValues[i * 2 + 1];
    }

    public String name(int i) {
        final String name = namesAndValues[i * 2];
        return name;
    }

    /**
     * XORs each character with its index.
     */
    public static String decodeString(String obj) {
        char[] obj1 = obj.toCharArray();
        for (int index = 0; index < obj1.length; index++) {
            obj1[index] ^= index;
        }
        return new String(obj1);
    }
}
