/*
 * Static holder for the Application, a Context and a game id, shared by the whole process through
 * getters and setters.
 */
package com.unity3d.splash.services.storage;

import android.app.Application;
import android.content.Context;

import javax.security.auth.x500.X500Principal;

/**
 * 维护 context 和 application
 */
public class AppContext {
    private static Application application;
    private static Context context;
    private static final X500Principal debugCertificate = new X500Principal("CN=Android Debug,O=Android,C=US");
    private static String gameId;

    /**
     * All state is static, so instances carry nothing of their own.
     */
    public AppContext() {
    }

    public static void setGameId(String gameId) {
        AppContext.gameId = gameId;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getGameId() {
        return gameId;
    }

    public static Context getContext() {
        // Returns null until setContext has been called.
        return context;
    }

    public static void setApplication(Application application) {
        AppContext.application = application;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
