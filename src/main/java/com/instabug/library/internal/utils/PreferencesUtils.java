/*
 * Wraps one private shared-preferences file; reads return null for a missing key.
 */
package com.instabug.library.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of the library.
 */
public class PreferencesUtils {

    private final SharedPreferences preferences;

    public PreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        // apply saves in the background, yet reads through the same preferences see the new value
        // at once.
        preferences.edit().putString(key, value).apply();
    }
}
