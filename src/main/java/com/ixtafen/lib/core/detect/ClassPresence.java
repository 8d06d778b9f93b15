package com.ixtafen.lib.core.detect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the result of Class.forName per class name, so each name is normally looked up once, and a
 * missing class is remembered as false.
 */
class ClassPresence {
    private static final Map<String, Boolean> cache = new ConcurrentHashMap<>();

    static boolean isClassPresent(String className) {
        if (cache.containsKey(className)) {
            Boolean present = cache.get(className);
            if (present != null) {
                return present;
            }
        }

        try {
            Class.forName(className);
            cache.put(className, true);
            return true;
        } catch (ClassNotFoundException e) {
            cache.put(className, false);
            return false;
        }
    }
}
