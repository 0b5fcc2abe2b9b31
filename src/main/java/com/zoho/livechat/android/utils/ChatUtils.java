package com.zoho.livechat.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zoho.livechat.android.session.UiUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;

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

    /*
     * The visitor's session values, kept in the app preferences under the key in each getter; null
     * when not stored.
     */

    /** The portal's screen name, the first part of the server paths. */
    public static String getScreenName() {
        return UiUtils.getPreferences().getString("screenname", null);
    }

    public static String getAppKey() {
        return UiUtils.getPreferences().getString("appkey", null);
    }

    public static String getAccessKey() {
        return UiUtils.getPreferences().getString("accesskey", null);
    }

    public static String getVisitorName() {
        return UiUtils.getPreferences().getString("visitorname", null);
    }

    public static String getAnnonId() {
        return UiUtils.getPreferences().getString("annonid", null);
    }

    public static String getUvid() {
        return UiUtils.getPreferences().getString("uvid", null);
    }

    public static String getEmbedName() {
        return UiUtils.getPreferences().getString("embedname", null);
    }

    public static String getLsid() {
        return UiUtils.getPreferences().getString("lsid", null);
    }

    public static String getAvuid() {
        return UiUtils.getPreferences().getString("avuid", null);
    }

    public static String getCvuid() {
        return UiUtils.getPreferences().getString("cvuid", null);
    }

    public static String getZldp() {
        return UiUtils.getPreferences().getString("_zldp", null);
    }

    /** Whether the conversation context is kept between visits ("keepcontext", default true). */
    public static boolean shouldKeepContext() {
        return UiUtils.getPreferences().getBoolean("keepcontext", true);
    }

    /**
     * Adds the headers every chat server call carries.
     */
    public static HttpURLConnection configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("X-SIQ-Channel", "android");
        connection.setRequestProperty("Content-Type", "application/json");
        return connection;
    }
}
