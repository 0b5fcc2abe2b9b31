package com.zoho.livechat.android;

/**
 * Aliases of R.layout entries under the names the code uses: public static final int name = R.layout.name;
 * Each area adds the entries its files use.
 */
public final class ChatLayouts {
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
    // home
    public static final int fragment_article_categories = R.layout.fragment_article_categories;
    public static final int fragment_article_list = R.layout.fragment_article_list;
    public static final int A = R.layout.article_category_item;
    public static final int z = R.layout.article_item;
    public static final int article_list_item = R.layout.article_list_item;
    public static final int D = R.layout.chat_list_item;
}
