package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.session.UiUtils;

/**
 * Flags kept in the app's preferences about what has been loaded from the chat server.
 */
public class FormStorage {

    /** Whether the file of this name was downloaded into FileStorage. */
    public static boolean isDownloaded(String name) {
        return UiUtils.getPreferences().getBoolean("downloaded_" + name, false);
    }

    public static void setDownloaded(String name) {
        UiUtils.getPreferences().edit().putBoolean("downloaded_" + name, true).apply();
    }
}
