package com.zoho.livechat.android.session;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zoho.livechat.android.ChatManager;

/**
 * Screen sizes, fonts and the app's preferences.
 */
public class UiUtils {

    public static int dpToPx(float dp) {
        // The result is rounded to whole pixels. For example, 3 dp at density 1.5 is 4.5, which
        // becomes 5 px. The density comes from the system resources, not from the activity's
        // configuration.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // This is the whole display in its current orientation, so width and height swap on
        // rotation.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's default preferences, where its settings (e.g. ApiConfig.KEY_SERVER_URL) live.
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ChatManager.ensureInitialized().getContext());
    }

    /** Regular weight. */
    public static Typeface getTypeface() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /** Medium weight. */
    public static Typeface getMediumFont() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** Bold weight. */
    public static Typeface getBoldTypeface() {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    /**
     * Names the app and device to the push server.
     */
    public static String getUserAgent() {
        return "LiveChat Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    public static String getLogTag() {
        return "LiveChat";
    }

    /**
     * Whether a new chat can be started: some department is available ("embedstatus", written by
     * the presence fetch; true until it is known).
     */
    public static boolean canStartChat() {
        // The default is true, so starting a chat is allowed until the presence fetch has written
        // "embedstatus".
        return getPreferences().getBoolean("embedstatus", true);
    }
}
