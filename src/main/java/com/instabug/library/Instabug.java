package com.instabug.library;

import android.content.Context;

import com.instabug.library.settings.SettingsManager;

/**
 * The reporting library's entry: the app's start builds it with the app's context and token.
 */
public class Instabug {

    private static Context applicationContext;

    public static void build(Context context, String appToken) {
        // Keeps the application context rather than the one passed in, so an Activity passed here
        // is not held.
        applicationContext = context.getApplicationContext();
        SettingsManager.getInstance().setAppToken(appToken);
    }

    public static boolean isBuilt() {
        // True once build has run with a context.
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
