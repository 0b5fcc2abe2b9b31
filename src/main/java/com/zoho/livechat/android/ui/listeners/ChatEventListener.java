package com.zoho.livechat.android.ui.listeners;

import com.zoho.livechat.android.model.ChatMessage;

import java.io.File;

/**
 * Events raised by the rows of the chat message list: taps on images, cards and error icons,
 * retries, files to open and list actions.
 */
public interface ChatEventListener {

    /**
     * A tap on an image message.
     */
    void onImageClick(ChatMessage message);

    /**
     * A tap on the image of the message's display card.
     */
    void onInfoIconClick(ChatMessage message);

    /**
     * A tap on the image of a product card; position is the row's adapter position.
     */
    void onCardImageClick(ChatMessage message, int position);

    /**
     * A tap on the error icon of a message that failed.
     */
    void onErrorIconClick(ChatMessage message, int position);

    void onMessageRetry(ChatMessage message);

    void onFileDownloaded(File data);

    void onMessagesCleared();

    void onScrollToLatest();
}
