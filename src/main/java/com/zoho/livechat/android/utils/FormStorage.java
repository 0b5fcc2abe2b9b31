package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.model.FormData;
import com.zoho.livechat.android.model.FormMessage;
import com.zoho.livechat.android.session.UiUtils;

/**
 * Keeps in the app preferences the visitor form state: the fetched form (whole, or only the last
 * message of a conversation form), whether it was empty, whether a form is pending and the
 * visitor's subscribe choice; and flags about what has been loaded from the chat server.
 */
public class FormStorage {

    public static void setFormEmpty(boolean empty) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        UiUtils.getPreferences().edit().putBoolean("formempty", empty).apply();
    }

    public static void setConversationMessage(FormMessage message) {
        // Stored as toString output, so readers must parse that string form back.
        UiUtils.getPreferences().edit().putString("formconversationmessage", message.toString()).apply();
    }

    public static void setFormData(FormData data) {
        UiUtils.getPreferences().edit().putString("formdata", data.toString()).apply();
    }

    public static void setPending(boolean pending) {
        UiUtils.getPreferences().edit().putBoolean("formpending", pending).apply();
    }

    public static boolean hasSubscribeStatus() {
        // Only contains tells whether a choice was made; getSubscribeStatus gives false both for
        // "no" and for unset.
        return UiUtils.getPreferences().contains("subscribestatus");
    }

    public static boolean getSubscribeStatus() {
        return UiUtils.getPreferences().getBoolean("subscribestatus", false);
    }

    public static void clearSubscribeStatus() {
        UiUtils.getPreferences().edit().remove("subscribestatus").apply();
    }

    /** Whether the file of this name was downloaded into FileStorage. */
    public static boolean isDownloaded(String name) {
        // Keyed by file name alone, so two files stored under one name share one flag.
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
        // A null category concatenates to "articles_loaded_null", so a category whose id is the
        // text "null" shares that flag.
        return UiUtils.getPreferences().getBoolean("articles_loaded_" + categoryId, false);
    }

    public static void setArticlesLoaded(String categoryId) {
        UiUtils.getPreferences().edit().putBoolean("articles_loaded_" + categoryId, true).apply();
    }
}
