/*
 * Carries one no-cache flag, copied once from the nested builder into a final field, and offers a
 * static per-character string transform.
 */
package com.bytedance.sdk.component.http;

public final class CacheControl {

    public final boolean noCache;

    CacheControl(CacheControlBuilder builder) {
        this.noCache = builder.noCache;
    }



    public static final class CacheControlBuilder {
        boolean noCache;


        public CacheControlBuilder() {
        }

        public CacheControlBuilder noCache() {
            this.noCache = true;
            return this;
        }
        public CacheControl build() {
            return new CacheControl(this);
        }
    }

    /**
     * XORs each character with its index.
     */
    public static String decodeString(String string) {
        char[] chars = string.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // XOR with the position is its own inverse, so applying this twice returns the input.
            chars[index] ^= index;
        }
        return new String(chars);
    }
}
