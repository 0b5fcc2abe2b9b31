package com.zoho.livechat.android.store;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;

/**
 * The chat server's address. It is a setting: the preference KEY_SERVER_URL, by default the
 * string resource R.string.server_base_url (a loopback address); runs and tests point it at their
 * server.
 */
public class ApiConfig {

    public static final String KEY_SERVER_URL = "server_base_url";
    public static final String KEY_PUSH_URL = "push_url";

    /**
     * The server's base URL without a trailing slash, e.g. "http://127.0.0.1:8080".
     */
    public static String getBaseUrl() {
        String url = UiUtils.getPreferences().getString(KEY_SERVER_URL,
                ChatManager.ensureInitialized().getContext().getString(R.string.server_base_url));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * The push server's "host:port": the preference KEY_PUSH_URL, by default the string resource
     * R.string.push_url (a loopback address).
     */
    public static String getPushUrl() {
        return UiUtils.getPreferences().getString(KEY_PUSH_URL,
                ChatManager.ensureInitialized().getContext().getString(R.string.push_url));
    }

    /**
     * Where the avatar of a sender (by its id) is downloaded from.
     */
    public static String getAvatarUrl(String senderId) {
        return getBaseUrl() + String.format("/visitor/v2/%1$s/avatars/%2$s", ChatUtils.getScreenName(), senderId);
    }
}
