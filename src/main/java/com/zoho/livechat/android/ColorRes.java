package com.zoho.livechat.android;

/**
 * Aliases of R.color entries under the names the code uses: public static final int name = R.color.name;
 * Each area adds the entries its files use.
 */
public final class ColorRes {
    // chat cards
    public static final int BADGE_COLOR = R.color.BADGE_COLOR;
    public static final int TITLE_TEXT_COLOR = R.color.TITLE_TEXT_COLOR;
    public static final int action_button_text_color = R.color.action_button_text_color;
    public static final int action_list_background = R.color.action_list_background;
    public static final int action_text = R.color.action_text;
    public static final int action_text_color = R.color.action_text_color;
    public static final int actions_background = R.color.actions_background;
    public static final int card_background = R.color.card_background;
    public static final int card_background_color = R.color.card_background_color;
    public static final int card_list_background_color = R.color.card_list_background_color;
    public static final int card_secondary_text_color = R.color.card_secondary_text_color;
    public static final int card_text_background = R.color.card_text_background;
    public static final int card_text_color = R.color.card_text_color;
    public static final int link_icon_color = R.color.link_icon_color;
    public static final int message_bold_color = R.color.message_bold_color;
    public static final int message_highlight_color = R.color.message_highlight_color;
    public static final int message_underline_color = R.color.message_underline_color;
    public static final int text_bold = R.color.text_bold;
    public static final int text_default = R.color.text_default;
    public static final int text_underline = R.color.text_underline;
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

    // choice cards
    public static final int card_list_option_background = R.color.card_list_option_background;
    public static final int card_list_option_text = R.color.card_list_option_text;
    public static final int chip_border_color = R.color.chip_border_color;
    public static final int chip_close_color = R.color.chip_close_color;
    public static final int dialog_background = R.color.dialog_background;
    public static final int dialog_submit_active_color = R.color.dialog_submit_active_color;
    public static final int dropdown_arrow_color = R.color.dropdown_arrow_color;
    public static final int dropdown_option_text_color = R.color.dropdown_option_text_color;
    public static final int dropdown_value_background = R.color.dropdown_value_background;
    public static final int feedbackIconColor = R.color.feedbackIconColor;
    public static final int happiness_1 = R.color.happiness_1;
    public static final int happiness_2 = R.color.happiness_2;
    public static final int happiness_3 = R.color.happiness_3;
    public static final int happiness_4 = R.color.happiness_4;
    public static final int happiness_5 = R.color.happiness_5;
    public static final int messageLinkColor = R.color.messageLinkColor;
    public static final int messageNoticeTextColor = R.color.messageNoticeTextColor;
    public static final int messageTextColor = R.color.messageTextColor;
    public static final int message_outgoing_text_color = R.color.message_outgoing_text_color;
    public static final int message_primary_color = R.color.message_primary_color;
    public static final int message_secondary_color = R.color.message_secondary_color;
    public static final int option_background = R.color.option_background;
    public static final int option_selected_background = R.color.option_selected_background;
    public static final int option_selected_text = R.color.option_selected_text;
    public static final int option_text = R.color.option_text;
    public static final int question_primary_color = R.color.question_primary_color;
    public static final int question_secondary_color = R.color.question_secondary_color;
    public static final int question_tertiary_color = R.color.question_tertiary_color;
    public static final int submit_button_background = R.color.submit_button_background;
    // chat inputs
    public static final int input_border_color = R.color.input_border_color;
    public static final int submit_icon_color = R.color.submit_icon_color;
    public static final int action_color = R.color.action_color;
    public static final int option_background_color = R.color.option_background_color;
    public static final int option_text_color = R.color.option_text_color;
    public static final int option_border_color = R.color.option_border_color;
    public static final int toggle_icon_color = R.color.toggle_icon_color;
    public static final int form_action_background = R.color.form_action_background;
    public static final int form_action_indicator = R.color.form_action_indicator;
    public static final int form_text_color_primary = R.color.form_text_color_primary;
    public static final int form_text_color_secondary = R.color.form_text_color_secondary;
    public static final int form_text_color_tertiary = R.color.form_text_color_tertiary;
    public static final int formOptionBackground = R.color.formOptionBackground;
    public static final int message_bubble_our_link_display_arrow = R.color.message_bubble_our_link_display_arrow;
    public static final int message_bubble_our_text_links = R.color.message_bubble_our_text_links;
    public static final int message_bubble_our_text_mention = R.color.message_bubble_our_text_mention;
    public static final int message_bubble_our_text_links_underline = R.color.message_bubble_our_text_links_underline;
    public static final int toolbar_icon = R.color.toolbar_icon;
    public static final int a = R.color.slot_selected_background;
    public static final int o0 = R.color.place_disabled_icon;
    public static final int p0 = R.color.place_icon_background;
    public static final int q0 = R.color.place_icon;
    public static final int r0 = R.color.place_disabled_detail;
    public static final int s0 = R.color.place_detail;
    public static final int t0 = R.color.place_disabled_title;
    public static final int u0 = R.color.place_title;
    // home
    public static final int chat_button_background_color = R.color.chat_button_background_color;
    public static final int chat_button_icon_color = R.color.chat_button_icon_color;
    // loose adapters
    public static final int m0 = R.color.icon_label_row_tint;
}
