/*
 * Static wrappers that forward each call unchanged to BitmapUtils.INSTANCE.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;

public class BitmapUtils2 {

    public static void recycleAll(Bitmap... b) {
        BitmapUtils.INSTANCE.recycleAll(b);
    }

    public static boolean isUsable(Bitmap b) {
        return BitmapUtils.INSTANCE.isUsable(b);
    }

}
