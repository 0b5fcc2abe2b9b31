/*
 * Treats a device as a tablet when the size bucket masked out of its screen layout is large or
 * extra-large.
 */
package com.instabug.library.internal.device;

import android.content.Context;
import android.content.res.Configuration;

public class InstabugDeviceProperties {
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
