/*
 * Screen metrics read through an application context that init stores. init also caches whether
 * the screen size class is large or bigger, so isLargeScreen reflects the configuration at init
 * time only. The other methods read display metrics live and throw if init was never called.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Description: ScreenUtils
 */
public class ScreenUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * must init first;
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // Masks screenLayout to its size bits; both LARGE and XLARGE pass the >= test.
        largeScreen = (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static float dp2px(float dp) {
        // The added 0.5 rounds when a caller truncates the result. At density 2.75, 10dp gives
        // 28.0.
        return dp * getDensity() + 0.5f;
    }

    public static float getDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    private static boolean largeScreen;

    /**
     * 大屏：SCREENLAYOUT_SIZE_LARGE = 3
     *
     * @return 是否是大屏
     */
    public static boolean isLargeScreen() {
        return largeScreen;
    }

}
