package com.zoho.livechat.android;

/**
 * Aliases of R.id entries under the names the code uses: public static final int name = R.id.name;
 * Each area adds the entries its files use.
 */
public final class IdRes {
    // attachments
    public static final int fileMessageContainer = R.id.fileMessageContainer;
    public static final int fileCard = R.id.fileCard;
    public static final int fileContentLayout = R.id.fileContentLayout;
    public static final int fileThumbnail = R.id.fileThumbnail;
    public static final int filePlaceholder = R.id.filePlaceholder;
    public static final int fileStatusOverlay = R.id.fileStatusOverlay;
    public static final int fileActionLayout = R.id.fileActionLayout;
    public static final int fileProgress = R.id.fileProgress;
    public static final int fileActionIcon = R.id.fileActionIcon;
    public static final int fileCaption = R.id.fileCaption;
    public static final int fileTypeIcon = R.id.fileTypeIcon;
    public static final int fileSizeText = R.id.fileSizeText;
    public static final int fileInfoLayout = R.id.fileInfoLayout;
    public static final int file_container = R.id.file_container;
    public static final int file_icon = R.id.file_icon;
    public static final int file_name = R.id.file_name;
    public static final int file_size = R.id.file_size;
    public static final int file_type = R.id.file_type;
    public static final int caption = R.id.caption;
    public static final int download_layout = R.id.download_layout;
    public static final int open_layout = R.id.open_layout;
    public static final int bubble_layout = R.id.bubble_layout;
    public static final int action_icon = R.id.action_icon;
    public static final int progress_view = R.id.progress_view;
    public static final int divider = R.id.divider;
    public static final int g = R.id.image_page_view;
    // chat window
    public static final int chatContainer = R.id.chatContainer;
    public static final int inflatedBlocks_message_container = R.id.inflatedBlocks_message_container;
    public static final int chat_message_attachmentImage = R.id.chat_message_attachmentImage;
    public static final int message_container_imageLayout = R.id.message_container_imageLayout;
    public static final int chat_message_timeContainer = R.id.chat_message_timeContainer;
    public static final int chat_message_date = R.id.chat_message_date;
    public static final int chat_message_container = R.id.chat_message_container;
    public static final int chat_message = R.id.chat_message;
    public static final int chat_message_options = R.id.chat_message_options;
    public static final int chat_message_flowLayout = R.id.chat_message_flowLayout;
    public static final int chat_message_cardview = R.id.chat_message_cardview;
    public static final int chat_message_actionLayout = R.id.chat_message_actionLayout;
    public static final int chat_message_action = R.id.chat_message_action;
    public static final int chat_message_actionText = R.id.chat_message_actionText;
    public static final int chat_message_previewLayout = R.id.chat_message_previewLayout;
    public static final int chat_message_previewImage = R.id.chat_message_previewImage;
    public static final int chat_message_statusLayout = R.id.chat_message_statusLayout;
    public static final int chat_message_statusText = R.id.chat_message_statusText;
    public static final int chat_message_error = R.id.chat_message_error;
    public static final int ACTION_MESSAGE_TEXT = R.id.ACTION_MESSAGE_TEXT;
    public static final int chat_message_option_container = R.id.chat_message_option_container;
    public static final int chat_message_option_layout = R.id.chat_message_option_layout;
    public static final int chat_message_option_indicator = R.id.chat_message_option_indicator;
    public static final int chat_message_option_name = R.id.chat_message_option_name;
    public static final int chat_message_chip_container = R.id.chat_message_chip_container;
    public static final int chat_message_chipLayout = R.id.chat_message_chipLayout;
    public static final int chat_message_chip_text = R.id.chat_message_chip_text;
    // home
    public static final int articlesContainer = R.id.articles_container;
    public static final int categories_scroll_view = R.id.categories_scroll_view;
    public static final int item_list = R.id.item_list;
    public static final int recent_articles_list = R.id.recent_articles_list;
    public static final int empty_state_layout = R.id.empty_state_layout;
    public static final int chat_button = R.id.chat_button;
    public static final int chat_button_icon = R.id.chat_button_icon;
    public static final int chat_button_text = R.id.chat_button_text;
    public static final int progress_bar = R.id.progress_bar;
    public static final int category_container = R.id.category_container;
    public static final int category_title = R.id.category_title;
    public static final int category_count = R.id.category_count;
    public static final int category_icon = R.id.category_icon;
    public static final int category_layout = R.id.category_layout;
    public static final int category_subtitle = R.id.category_subtitle;
    public static final int category_count_badge = R.id.category_count_badge;
    public static final int category_chevron = R.id.category_chevron;
    public static final int CONTACT_LABEL = R.id.CONTACT_LABEL;
    public static final int CONTACT_VALUE = R.id.CONTACT_VALUE;
    public static final int CONTACT_CLICK_AREA = R.id.CONTACT_CLICK_AREA;
}
