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

    public static boolean areCategoriesLoaded() {
        return UiUtils.getPreferences().getBoolean("articles_categories_loaded", false);
    }

    public static void setCategoriesLoaded() {
        UiUtils.getPreferences().edit().putBoolean("articles_categories_loaded", true).apply();
    }

    /** Per category; a null category stands for the list of all articles. */
    public static boolean areArticlesLoaded(String categoryId) {
        return UiUtils.getPreferences().getBoolean("articles_loaded_" + categoryId, false);
    }

    public static void setArticlesLoaded(String categoryId) {
        UiUtils.getPreferences().edit().putBoolean("articles_loaded_" + categoryId, true).apply();
    }
}
