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
    // attachments
    public static final int default_file_extension = R.string.default_file_extension;
    // chat window
    public static final int livechat_today = R.string.livechat_today;
    public static final int livechat_you_sent_attachment = R.string.livechat_you_sent_attachment;
    public static final int livechat_delivered_text = R.string.livechat_delivered_text;
    public static final int livechat_sending_text = R.string.livechat_sending_text;
    public static final int ACTION_JOINED = R.string.ACTION_JOINED;
    public static final int ACTION_ACCEPTED_TRANSFER = R.string.ACTION_ACCEPTED_TRANSFER;
    public static final int ACTION_ACCEPTED_FORWARD = R.string.ACTION_ACCEPTED_FORWARD;
    public static final int ACTION_FORWARDED_SUPPORT = R.string.ACTION_FORWARDED_SUPPORT;
    public static final int ACTION_TRANSFERRED = R.string.ACTION_TRANSFERRED;
    public static final int ACTION_REOPENED = R.string.ACTION_REOPENED;
    public static final int ACTION_ENDED = R.string.ACTION_ENDED;
    public static final int ACTION_MISSED = R.string.ACTION_MISSED;
    public static final int livechat_default_sender = R.string.livechat_default_sender;
    public static final int livechat_rated_happy = R.string.livechat_rated_happy;
    public static final int livechat_rated_neutral = R.string.livechat_rated_neutral;
    public static final int livechat_rated_sad = R.string.livechat_rated_sad;
    public static final int livechat_feedback_thanks = R.string.livechat_feedback_thanks;
    public static final int livechat_rate_chat_with = R.string.livechat_rate_chat_with;
    public static final int livechat_rate_chat = R.string.livechat_rate_chat;
    public static final int livechat_suggestion_layout = R.string.livechat_suggestion_layout;

    // choice cards
    public static final int dropdown_max_selection_reached = R.string.dropdown_max_selection_reached;
    public static final int happiness_1 = R.string.happiness_1;
    public static final int happiness_2 = R.string.happiness_2;
    public static final int happiness_3 = R.string.happiness_3;
    public static final int happiness_4 = R.string.happiness_4;
    public static final int happiness_5 = R.string.happiness_5;
    public static final int selection_limit_reached = R.string.selection_limit_reached;
    // chat inputs
    public static final int name_error = R.string.name_error;
    public static final int email_error = R.string.email_error;
    public static final int password_error = R.string.password_error;
    public static final int form_error = R.string.form_error;
    public static final int action_default_text = R.string.action_default_text;
    public static final int form_action_default_value = R.string.form_action_default_value;
    public static final int formOptionDefault = R.string.formOptionDefault;
    public static final int done = R.string.done;
    public static final int search_hint = R.string.search_hint;
    public static final int time_slot_title = R.string.time_slot_title;
    public static final int time_zone_label = R.string.time_zone_label;
    public static final int current_time_zone_format = R.string.current_time_zone_format;
    // home
    public static final int articles_continue_chat = R.string.articles_continue_chat;
    public static final int articles_start_chat = R.string.articles_start_chat;
    public static final int chat_unavailable = R.string.chat_unavailable;
    public static final int viewed_count_plural = R.string.viewed_count_plural;
    public static final int viewed_count_singular = R.string.viewed_count_singular;
    public static final int article_count_plural = R.string.article_count_plural;
    public static final int article_count_singular = R.string.article_count_singular;
    public static final int CONTACT_PRIMARY_LABEL = R.string.CONTACT_PRIMARY_LABEL;
    public static final int CONTACT_SECONDARY_LABEL = R.string.CONTACT_SECONDARY_LABEL;
}
