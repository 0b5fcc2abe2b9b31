package com.zoho.livechat.android.provider;

import android.net.Uri;

/**
 * Addresses of the chat store's tables (served by {@link ChatProvider}) and the send states a
 * stored message goes through.
 */
public class MessageContract {

    /**
     * This must match the authority the provider is registered under. Otherwise none of these URIs
     * reach ChatProvider.
     */
    public static final String AUTHORITY = "com.zoho.livechat.android.provider";

    public static final Uri MESSAGES = Uri.parse("content://" + AUTHORITY + "/messages");
    public static final Uri CONVERSATIONS = Uri.parse("content://" + AUTHORITY + "/conversations");
    public static final Uri ARTICLES = Uri.parse("content://" + AUTHORITY + "/articles");
    public static final Uri CATEGORIES = Uri.parse("content://" + AUTHORITY + "/categories");

    /**
     * Value of a message's STATUS column.
     */
    public enum MessageStatus {
        /**
         * These numbers are stored in the STATUS column, so changing one misreads rows already
         * stored. A retry acts only on FAILURE (6).
         */
        NOTSENT(1), SENDING(2), ONPROGRESS(3), SENT(4), DELIVERED(5), FAILURE(6);

        private final int value;

        MessageStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
