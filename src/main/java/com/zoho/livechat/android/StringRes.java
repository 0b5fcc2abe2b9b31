package com.zoho.livechat.android;

/**
 * Aliases of R.string entries under the names the code uses: public static final int name = R.string.name;
 * Each area adds the entries its files use.
 */
public final class StringRes {
    // chat cards
    public static final int BUTTON_TITLE = R.string.BUTTON_TITLE;
    public static final int CHAT_REQUEST_SUBTITLE = R.string.CHAT_REQUEST_SUBTITLE;
    public static final int action_timeout = R.string.action_timeout;
}
