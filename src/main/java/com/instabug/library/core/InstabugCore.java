package com.instabug.library.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class InstabugCore {
    private static final Map<Feature, Feature.State> featureStates = new EnumMap<>(Feature.class);
    private static InstabugColorTheme theme = InstabugColorTheme.InstabugColorThemeLight;

    /**
     * Features are disabled until set otherwise.
     */
    public static synchronized Feature.State getFeatureState(Feature feature) {
        Feature.State state = featureStates.get(feature);
        return state == null ? Feature.State.DISABLED : state;
    }

    public static synchronized void setFeatureState(Feature feature, Feature.State state) {
        featureStates.put(feature, state);
    }

    public static boolean isFeatureAvailable(Feature feature) {
        return getFeatureState(feature) == Feature.State.ENABLED;
    }

    public static InstabugColorTheme getTheme() {
        return theme;
    }

    public static void setTheme(InstabugColorTheme colorTheme) {
        theme = colorTheme;
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The time the app was first installed, or -1 while the app context is unknown.
     */
    public static long getFirstSeen() {
        Context context = Instabug.getApplicationContext();
        if (context == null) return -1;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
