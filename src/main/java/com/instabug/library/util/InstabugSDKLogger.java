/*
 * Each level method maps the tag through tag and the message through String.valueOf, so a null
 * message logs as "null", then writes to Android's Log at that level.
 */
package com.instabug.library.util;

import android.util.Log;

/**
 * The library's log. The tag is a String, a Class or any object, whose class name is used.
 */
public class InstabugSDKLogger {

    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        // A Class logs by its simple name and any other object by its class's full name, e.g. 5
        // gives "java.lang.Integer"; a null tag throws here.
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : tag.getClass().getName();
    }

    public static void d(Object tag, String message) {
        Log.d(tag(tag), String.valueOf(message));
    }

    public static void v(Object tag, String message) {
        Log.v(tag(tag), String.valueOf(message));
    }

    public static void w(Object tag, String message) {
        Log.w(tag(tag), String.valueOf(message));
    }

    public static void e(Object tag, String message) {
        Log.e(tag(tag), String.valueOf(message));
    }

    public static void e(Object tag, String message, Throwable throwable) {
        Log.e(tag(tag), String.valueOf(message), throwable);
    }

    public static void addVerboseLog(Object tag, String message) {
        v(tag, message);
    }
}
