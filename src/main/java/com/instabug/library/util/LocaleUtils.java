/*
 * Reads a string resource in a chosen locale without changing the context's own locale.
 */
package com.instabug.library.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {
    /**
     * The string resource as translated for the given locale.
     */
    public static String getLocaleStringResource(Locale locale, int resId, Context context) {
        // Copying first means setLocale changes only this configuration, not the context's.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
