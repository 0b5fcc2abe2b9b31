package com.zoho.livechat.android;

/**
 * Aliases of R.color entries under the names the code uses: public static final int name = R.color.name;
 * Each area adds the entries its files use.
 */
public final class ColorRes {
    // chat window
    public static final int incomingBubble = R.color.incomingBubble;
    public static final int outgoingBubble = R.color.outgoingBubble;
    public static final int message_received_text = R.color.message_received_text;
    public static final int trashpot_background = R.color.trashpot_background;
    public static final int action_border = R.color.action_border;
    public static final int chat_header_background = R.color.chat_header_background;
    public static final int divider = R.color.divider;
    public static final int indicator_yellow = R.color.indicator_yellow;
    public static final int indicator_green = R.color.indicator_green;
    public static final int chip_background = R.color.chip_background;
    public static final int chip_border = R.color.chip_border;
    public static final int message_received_background = R.color.message_received_background;
    public static final int message_stroke = R.color.message_stroke;
    public static final int messageHighlight = R.color.messageHighlight;
    public static final int messageBold = R.color.messageBold;
    public static final int messageItalic = R.color.messageItalic;
    public static final int incomingLink = R.color.incomingLink;
    public static final int outgoingLink = R.color.outgoingLink;
    public static final int attachmentIcon = R.color.attachmentIcon;
}
