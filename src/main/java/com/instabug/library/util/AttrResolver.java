package com.instabug.library.util;

import android.content.Context;
import android.util.TypedValue;

public class AttrResolver {
    /**
     * The window background colour of the context's theme.
     */
    public static int getBackgroundColor(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference is followed to its final value.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        // The int is a colour only when the resolved value is one.
        return value.data;
    }
}
