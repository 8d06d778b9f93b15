package com.zaldelia.utils;

import java.util.Hashtable;
import java.util.Map;

public class ClickUtils {

    private static Map<Integer, Long> timestamps = new Hashtable<>();
    private static long lastClickTime;

    /**
     * Returns true if called within 150 ms of the last accepted click, regardless of id.
     */
    public static boolean isFastClick(int id) {
        boolean b;
        // The id is ignored; one shared timestamp gates all ids. Only a rejected-as-slow call
        // updates it, and abs tolerates the clock moving backwards.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 150) {
            b = true;
        } else {
            lastClickTime = System.currentTimeMillis();
            b = false;
        }
        return b;
    }

}
