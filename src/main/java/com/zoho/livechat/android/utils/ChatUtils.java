package com.zoho.livechat.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zoho.livechat.android.session.UiUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Shared helpers of the chat: logging, reading values out of parsed JSON maps, and text and
 * drawable helpers.
 */
public class ChatUtils {

    private static final String TAG = "LiveChat";

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * A map value as text; null and JSON null give "" so callers can use the result directly.
     */
    public static String toStringValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /**
     * A number or numeric text as int; anything else gives 0.
     */
    public static int getInteger(Object value) {
        return (int) getLong(value);
    }

    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = toStringValue(value).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // not a whole number: try a decimal one
        }
        try {
            return (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for Boolean.TRUE, the text "true" (any case) and non-zero numbers.
     */
    public static boolean getBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return Boolean.parseBoolean(toStringValue(value).trim());
    }

    /**
     * An optional minus sign, digits, and optional decimals.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Turns the entities written by {@link #escapeHtml(String)} back into characters.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Escapes &lt;, &gt;, &amp;, quotes and apostrophes, so the text shows as written when it is
     * rendered as HTML.
     */
    public static String escapeHtml(String text) {
        return TextUtils.htmlEncode(text);
    }

    /**
     * A copy of the drawable resource tinted with the given colour.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(color);
        return drawable;
    }

    /** The portal's screen name, the first part of the server paths. */
    public static String getScreenName() {
        return UiUtils.getPreferences().getString("screenname", null);
    }

    /**
     * A byte count given as text, in the largest unit it reaches: "512" gives "512 B", "2048"
     * gives "2.0 KB".
     */
    public static CharSequence formatFileSize(String bytes) {
        double value = getLong(bytes);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return (unit == 0 ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value)) + " " + units[unit];
    }

    /** The file as a URI string the image loader reads ("file:///..."). */
    public static String getFileUri(File file) {
        return Uri.fromFile(file).toString();
    }

    /** A video file's length as m:ss; throws when the file cannot be read as media. */
    public static String getVideoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        return seconds / 60 + ":" + String.format(Locale.US, "%02d", seconds % 60);
    }
}
