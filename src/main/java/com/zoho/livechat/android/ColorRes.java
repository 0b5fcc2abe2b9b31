package com.zoho.livechat.android;

/**
 * Aliases of R.color entries under the names the code uses: public static final int name = R.color.name;
 * Each area adds the entries its files use.
 */
public final class ColorRes {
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
}
