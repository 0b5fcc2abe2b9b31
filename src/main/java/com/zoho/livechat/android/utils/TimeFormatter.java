package com.zoho.livechat.android.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations and times as the conversation list shows them.
 */
public class TimeFormatter {

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /** Epoch ms as the time of day when it is today, else as the date. */
    public static CharSequence formatTime(long time) {
        // isToday compares against the device's current date, so a time from late yesterday shows
        // as "dd MMM", not as a clock time.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "dd MMM";
        // A new formatter per call keeps this static method free of shared SimpleDateFormat state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
