package com.zoho.livechat.android;

/**
 * Aliases of R.style entries under the names the code uses: public static final int name = R.style.name;
 * Each area adds the entries its files use.
 */
public final class StyleRes {
    // chat window
    public static final int incomingMessageText = R.style.incomingMessageText;
    public static final int outgoingMessageText = R.style.outgoingMessageText;
}
