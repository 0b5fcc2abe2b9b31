/*
 * Keeps library-wide static state: feature states in a concurrent map and a volatile colour theme
 * starting at light. It also reads values from Android on request: the database helper, the first
 * locale of the current configuration, and the app's install time through the context stored by
 * Instabug.build.
 */
package com.instabug.library.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.internal.storage.cache.db.InstabugDbHelper;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's shared state: which features are on (off until set), the colour theme, and its
 * database.
 */
public class InstabugCore {

    private static final Map<Feature, Feature.State> FEATURE_STATES = new ConcurrentHashMap<>();
    /**
     * Volatile, so a theme set on one thread is seen by later reads on others.
     */
    private static volatile InstabugColorTheme theme = InstabugColorTheme.InstabugColorThemeLight;

    public static Feature.State getFeatureState(Feature feature) {
        Feature.State state = FEATURE_STATES.get(feature);
        // Null means the feature was never set, which reads as DISABLED, so both availability
        // checks below return false until it is set to ENABLED.
        return state == null ? Feature.State.DISABLED : state;
    }

    public static void setFeatureState(Feature feature, Feature.State state) {
        FEATURE_STATES.put(feature, state);
    }

    /**
     * Same test as isFeatureAvailable; the two differ only in name.
     */
    public static boolean isExperimentalFeatureAvailable(Feature feature) {
        return getFeatureState(feature) == Feature.State.ENABLED;
    }

    public static boolean isFeatureAvailable(Feature feature) {
        return getFeatureState(feature) == Feature.State.ENABLED;
    }

    public static InstabugDbHelper getInstabugDbHelper(Context context) {
        return InstabugDbHelper.getInstance(context);
    }

    public static InstabugColorTheme getTheme() {
        return theme;
    }

    public static void setTheme(InstabugColorTheme colorTheme) {
        theme = colorTheme;
    }

    public static Locale getLocale(Context context) {
        // Context.getLocales needs Android API level 24 or later; index 0 is the user's first
        // preferred locale.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The time the app was first installed, or -1 while the app context is unknown.
     */
    public static long getFirstSeen() {
        Context context = Instabug.getApplicationContext();
        // Instabug.build sets the context; before that this returns -1 instead of throwing.
        if (context == null) return -1;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
