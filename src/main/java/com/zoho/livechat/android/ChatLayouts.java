package com.zoho.livechat.android;

/**
 * Aliases of R.layout entries under the names the code uses: public static final int name = R.layout.name;
 * Each area adds the entries its files use.
 */
public final class ChatLayouts {
    // chat cards
    public static final int actionCard = R.layout.card_action;
    public static final int action_button_item = R.layout.rich_action_item;
    public static final int action_card_button = R.layout.rich_action_item;
    public static final int action_card_item = R.layout.action_card_item;
    public static final int articleCard = R.layout.card_articles;
    public static final int botCard = R.layout.card_product;
    public static final int buttonMessage = R.layout.card_button_message;
    public static final int card_link_item = R.layout.card_link_item;
    public static final int item_card_action = R.layout.rich_action_item;
    public static final int item_card_article = R.layout.item_card_article;
    public static final int locationMessage = R.layout.card_location;
    public static final int optionMessage = R.layout.card_options;
    public static final int richMessage = R.layout.card_rich_message;
    public static final int secondaryActionCard = R.layout.card_products;
    public static final int userInfo = R.layout.card_user_info;
}
