/*
 * Holds one ad unit's type, its code and a string-to-string parameter map, and reads parameters
 * back as typed values. getParameter wraps the raw string, or null when the key is absent, in a
 * Parameter. That Parameter's getters return the caller's default when the text is null, empty or
 * unparsable.
 */
package com.ixtafen.lib.ad.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AdUnit {

    public String type;
    @NonNull public String code = "";
    /**
     * Package-private, so code in the same package can read it directly. A second setParameter
     * with the same key replaces the earlier value.
     */
    final Map<String, String> parameter = new HashMap<>();

    public Map<String, String> allParameter() {
        return parameter;
    }

    /**
     * Never returns null. A missing key gives a Parameter holding null, so every getter on it
     * returns its default.
     */
    public Parameter getParameter(@NonNull String key) {
        return new Parameter(parameter.get(key));
    }

    public void setParameter(@NonNull String key, @NonNull String value) {
        parameter.put(key, value);
    }

    public static class Parameter {
        @Nullable private final String value;
        public Parameter(@Nullable String v) {
            value = v;
        }

        public double getDouble(double defaultValue) {
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                // A parse failure keeps the default. For example, "1.5" yields 1.5 here, but
                // getInt(0) on the same text returns 0.
                defaultValue = Double.parseDouble(value);
            } catch (Exception ignored) {}
            return defaultValue;
        }

        public float getFloat(float defaultValue) {
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                defaultValue = Float.parseFloat(value);
            } catch (Exception ignored) {}
            return defaultValue;
        }

        public int getInt(int defaultValue) {
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception ignored) {}
            return defaultValue;
        }

        public long getLong(long defaultValue) {
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception ignored) {}
            return defaultValue;
        }

        @Nullable
        public String getString(@Nullable String defaultValue) {
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            return value;
        }
    }
}
