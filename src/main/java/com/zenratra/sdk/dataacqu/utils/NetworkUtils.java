/*
 * Asks the connectivity service for the active network and reports whether it is connected and a
 * lower-case name for its kind.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns null for a null context, a missing service or no active network, so callers need
     * only one null check.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", the mobile network's kind (e.g. "lte"), another connection's type name, or "" when
     * there is none.
     */
    public static String getAPNType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // A mobile network gives its subtype name, so "LTE" becomes "lte". Any other network gives
        // its type name, so "WIFI" becomes "wifi".
        String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
        return name == null ? "" : name.toLowerCase();
    }
}
