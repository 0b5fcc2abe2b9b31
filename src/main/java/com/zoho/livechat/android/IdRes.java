package com.zoho.livechat.android;

/**
 * Aliases of R.id entries under the names the code uses: public static final int name = R.id.name;
 * Each area adds the entries its files use.
 */
public final class IdRes {
    // chat cards
    public static final int CHAT_REQUEST_ACTION_AREA = R.id.CHAT_REQUEST_ACTION_AREA;
    public static final int CHAT_REQUEST_BADGE = R.id.CHAT_REQUEST_BADGE;
    public static final int CHAT_REQUEST_CONTAINER = R.id.CHAT_REQUEST_CONTAINER;
    public static final int CHAT_REQUEST_SUBTITLE = R.id.CHAT_REQUEST_SUBTITLE;
    public static final int CHAT_REQUEST_TITLE = R.id.CHAT_REQUEST_TITLE;
    public static final int LOCATION_ADDRESS = R.id.LOCATION_ADDRESS;
    public static final int LOCATION_BACKGROUND = R.id.LOCATION_BACKGROUND;
    public static final int LOCATION_CONTAINER = R.id.LOCATION_CONTAINER;
    public static final int LOCATION_PHOTO = R.id.LOCATION_PHOTO;
    public static final int USER_AVATAR = R.id.USER_AVATAR;
    public static final int USER_AVATAR_CONTAINER = R.id.USER_AVATAR_CONTAINER;
    public static final int USER_EMAIL = R.id.USER_EMAIL;
    public static final int USER_INITIALS = R.id.USER_INITIALS;
    public static final int USER_NAME = R.id.USER_NAME;
    public static final int USER_ROOT = R.id.USER_ROOT;
    public static final int action_button_container = R.id.action_button_layout;
    public static final int action_button_divider = R.id.action_divider;
    public static final int action_button_label = R.id.action_label;
    public static final int action_button_progress = R.id.action_progress;
    public static final int action_card_body = R.id.action_card_body;
    public static final int action_card_bottom_bar = R.id.action_card_bottom_bar;
    public static final int action_card_buttons = R.id.action_card_buttons;
    public static final int action_card_buttons_container = R.id.action_card_buttons_container;
    public static final int action_card_container = R.id.action_card_container;
    public static final int action_card_footer = R.id.action_card_footer;
    public static final int action_card_header = R.id.action_card_header;
    public static final int action_card_image = R.id.action_card_image;
    public static final int action_card_links = R.id.action_card_links;
    public static final int action_card_list = R.id.action_card_list;
    public static final int action_card_title = R.id.action_card_title;
    public static final int action_card_title_container = R.id.action_card_title_container;
    public static final int action_divider = R.id.action_divider;
    public static final int action_item_container = R.id.action_button_layout;
    public static final int action_item_divider = R.id.action_divider;
    public static final int action_item_label = R.id.action_label;
    public static final int action_item_progress = R.id.action_progress;
    public static final int action_label = R.id.action_label;
    public static final int action_layout = R.id.action_button_layout;
    public static final int action_progress = R.id.action_progress;
    public static final int actions_layout = R.id.actions_layout;
    public static final int actions_list = R.id.actions_list;
    public static final int article_icon = R.id.article_icon;
    public static final int article_layout = R.id.article_layout;
    public static final int article_title = R.id.article_title;
    public static final int articles_label = R.id.articles_label;
    public static final int articles_layout = R.id.articles_layout;
    public static final int articles_list = R.id.articles_list;
    public static final int card_description = R.id.card_description;
    public static final int card_image = R.id.card_image;
    public static final int card_item_actions = R.id.card_item_actions;
    public static final int card_item_container = R.id.card_item_container;
    public static final int card_item_icon_container = R.id.card_item_icon_container;
    public static final int card_item_image = R.id.card_item_image;
    public static final int card_item_subtitle = R.id.card_item_subtitle;
    public static final int card_item_title = R.id.card_item_title;
    public static final int card_layout = R.id.card_layout;
    public static final int card_link_container = R.id.card_link_container;
    public static final int card_link_divider = R.id.card_link_divider;
    public static final int card_link_icon = R.id.card_link_icon;
    public static final int card_link_label = R.id.card_link_label;
    public static final int card_title = R.id.card_title;
}
