package com.zoho.livechat.android;

/**
 * Aliases of R.drawable entries under the names the code uses: public static final int name = R.drawable.name;
 * Each area adds the entries its files use.
 */
public final class DrawableRes {
    // chat cards
    public static final int DEFAULT_AVATAR_DARK = R.drawable.card_avatar_dark;
    public static final int DEFAULT_AVATAR_LIGHT = R.drawable.card_avatar_light;
    public static final int card_background = R.drawable.card_background;
    public static final int ic_article = R.drawable.ic_article;
    public static final int link_icon = R.drawable.link_icon;
    // attachments
    public static final int ic_file = R.drawable.livechat_ic_file;
    public static final int ic_open = R.drawable.livechat_ic_open;
    public static final int ic_cancel = R.drawable.livechat_ic_cancel;
    public static final int ic_download = R.drawable.livechat_ic_download;
    public static final int ic_retry = R.drawable.livechat_ic_retry;
    public static final int videoIcon = R.drawable.livechat_ic_video;
    public static final int imageIcon = R.drawable.livechat_ic_image;
    public static final int playIcon = R.drawable.livechat_ic_play;
    // chat window
    public static final int livechat_ic_profile_bot = R.drawable.livechat_ic_profile_bot;
    public static final int livechat_ic_profile = R.drawable.livechat_ic_profile;
    public static final int livechat_ic_profile_img = R.drawable.livechat_ic_profile_img;
    public static final int livechat_ic_agent = R.drawable.livechat_ic_agent;
    public static final int livechat_ic_agent_img = R.drawable.livechat_ic_agent_img;

    // choice cards
    public static final int livechat_ic_happiness_face = R.drawable.livechat_ic_happiness_face;
    public static final int thumbsUp = R.drawable.livechat_ic_thumbs_up;
    public static final int thumbsDown = R.drawable.livechat_ic_thumbs_down;
    // chat inputs
    public static final int back_arrow = R.drawable.chat_ic_back;
    public static final int back_arrow_light = R.drawable.chat_ic_back;
    public static final int back_arrow_dark = R.drawable.chat_ic_back;
    public static final int password_hidden_icon = R.drawable.chat_ic_password_hidden;
    public static final int password_shown_icon = R.drawable.chat_ic_password_shown;
    // home
    public static final int chat_bg_chat_item = R.drawable.chat_bg_chat_item;
    public static final int chat_vding_icon = R.drawable.chat_vding_icon;
    public static final int chat_vding_icon_white = R.drawable.chat_vding_icon_white;
    public static final int chat_vector_ic_arrow_forward_black_24dp = R.drawable.chat_vector_ic_arrow_forward_black_24dp;
    public static final int category_background = R.drawable.category_background;
    public static final int category_icon_dark = R.drawable.category_icon_dark;
    public static final int category_icon_light = R.drawable.category_icon_light;
}
