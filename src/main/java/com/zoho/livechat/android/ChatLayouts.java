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
    public static final int item_card_action = R.layout.item_card_action;
    public static final int item_card_article = R.layout.item_card_article;
    public static final int locationMessage = R.layout.card_location;
    public static final int optionMessage = R.layout.card_options;
    public static final int richMessage = R.layout.card_rich_message;
    public static final int secondaryActionCard = R.layout.card_products;
    public static final int userInfo = R.layout.card_user_info;
    // attachments
    public static final int fileMessage = R.layout.chat_file_message;
    public static final int fileAttachment = R.layout.chat_file_attachment;
    public static final int audioMessage = R.layout.chat_audio_message;
    public static final int h = R.layout.chat_image_page;
    // chat window
    public static final int incomingRow = R.layout.chat_row_incoming;
    public static final int outgoingRow = R.layout.chat_row_outgoing;
    public static final int actionMessage = R.layout.chat_action_message;
    public static final int textMessage = R.layout.chat_text_message;
    public static final int statusMessage = R.layout.chat_status_message;
    public static final int typingIndicator = R.layout.chat_typing_indicator;
    public static final int typingIndicatorAlternate = R.layout.chat_typing_indicator_alternate;
    public static final int chat_item_option = R.layout.chat_item_option;
    public static final int chat_item_chip = R.layout.chat_item_chip;

    // choice cards
    public static final int optionsMessage = R.layout.chat_options_message;
    public static final int selectionMessage = R.layout.chat_selection_message;
    public static final int feedbackMessage = R.layout.chat_feedback_message;
    public static final int ratingMessage = R.layout.chat_rating_message;
    public static final int sliderMessage = R.layout.chat_slider_message;
    public static final int dropdownField = R.layout.chat_dropdown_field;
    public static final int dropdown_dialog = R.layout.chat_dropdown_dialog;
    public static final int dropdown_chip = R.layout.chat_dropdown_chip;
    public static final int dropdown_option = R.layout.chat_dropdown_option;
    // chat inputs
    public static final int nameField = R.layout.chat_name_field;
    public static final int emailField = R.layout.chat_email_field;
    public static final int emailInput = R.layout.chat_email_input;
    public static final int phoneInput = R.layout.chat_phone_input;
    public static final int passwordField = R.layout.chat_password_field;
    public static final int formField = R.layout.chat_form_field;
    public static final int formMessage = R.layout.chat_form_message;
    public static final int optionList = R.layout.chat_option_list;
    public static final int chat_fragment_form = R.layout.chat_fragment_form;
    public static final int fragment_time_slot = R.layout.chat_fragment_time_slot;
    public static final int fragment_time_zone = R.layout.chat_fragment_time_zone;
    public static final int item_time_zone = R.layout.chat_item_time_zone;
    public static final int w0 = R.layout.chat_slot_group;
    public static final int x0 = R.layout.chat_slot_chip;
    public static final int O = R.layout.chat_nearby_location;
    // home
    public static final int fragment_article_categories = R.layout.fragment_article_categories;
    public static final int fragment_article_list = R.layout.fragment_article_list;
    public static final int A = R.layout.article_category_item;
    public static final int z = R.layout.article_item;
    public static final int article_list_item = R.layout.article_list_item;
    public static final int D = R.layout.chat_list_item;
    // loose adapters: agent rows (CircleListViewAdapter, ColorCircleAdapter) and ImageTextAdapter rows
    public static final int m = R.layout.chat_icon_label_row;
    public static final int B = R.layout.chat_icon_label_row;
}
