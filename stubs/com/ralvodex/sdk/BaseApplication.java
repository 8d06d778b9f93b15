// Stand-in for the ralvodex ad SDK's application hook (com.ralvodex.sdk.BaseApplication).
package com.ralvodex.sdk;

import android.app.Application;

public class BaseApplication {
    static Application application;

    public static void init(Application app) {
        application = app;
    }
}
