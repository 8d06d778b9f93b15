/*
 * Replaces the alpha byte of a packed ARGB color and keeps red, green and blue.
 */
package com.zaldelia.utils;

public class ColorUtils {
    public static int withAlpha(int color, int alpha) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;
        // Alpha is clamped to 0..255. For example, withAlpha(0xFF112233, 128) gives 0x80112233,
        // and an alpha of 300 becomes 255.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }
}
