/*
 * Opens the named shared-preferences file for the given context in private mode, so only this app
 * can read it.
 */
package com.instabug.library.internal.servicelocator;

import android.content.Context;
import android.content.SharedPreferences;

public class CoreServiceLocator {

    public static SharedPreferences getInstabugSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
