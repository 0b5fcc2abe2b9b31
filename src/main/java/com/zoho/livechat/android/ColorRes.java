package com.zoho.livechat.android;

/**
 * Aliases of R.color entries under the names the code uses: public static final int name = R.color.name;
 * Each area adds the entries its files use.
 */
public final class ColorRes {
    // attachments
    public static final int cardBackgroundIncoming = R.color.cardBackgroundIncoming;
    public static final int cardBackgroundOutgoing = R.color.cardBackgroundOutgoing;
    public static final int accentIncoming = R.color.accentIncoming;
    public static final int accentOutgoing = R.color.accentOutgoing;
    public static final int fileInfoBackground = R.color.fileInfoBackground;
    public static final int fileInfoTextColor = R.color.fileInfoTextColor;
    public static final int spanHighlightColor = R.color.spanHighlightColor;
    public static final int spanBackgroundColor = R.color.spanBackgroundColor;
    public static final int spanForegroundColor = R.color.spanForegroundColor;
    public static final int self_file_name_color = R.color.self_file_name_color;
    public static final int other_file_name_color = R.color.other_file_name_color;
    public static final int self_file_size_color = R.color.self_file_size_color;
    public static final int other_file_size_color = R.color.other_file_size_color;
    public static final int self_file_type_color = R.color.self_file_type_color;
    public static final int other_file_type_color = R.color.other_file_type_color;
    public static final int self_divider_color = R.color.self_divider_color;
    public static final int other_divider_color = R.color.other_divider_color;
    public static final int self_action_background = R.color.self_action_background;
    public static final int other_action_background = R.color.other_action_background;
    public static final int self_icon_color = R.color.self_icon_color;
    public static final int other_icon_color = R.color.other_icon_color;
    public static final int self_bubble_color = R.color.self_bubble_color;
    public static final int other_container_color = R.color.other_container_color;
    public static final int caption_background = R.color.caption_background;
    public static final int link_underline_color = R.color.link_underline_color;
    public static final int link_text_color = R.color.link_text_color;
    public static final int span_accent_color = R.color.span_accent_color;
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
    // home
    public static final int chat_button_background_color = R.color.chat_button_background_color;
    public static final int chat_button_icon_color = R.color.chat_button_icon_color;
}
