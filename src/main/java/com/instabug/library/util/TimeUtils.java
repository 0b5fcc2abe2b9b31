/*
 * Reads the system wall clock, in milliseconds since the epoch.
 */
package com.instabug.library.util;

public class TimeUtils {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
