package com.zoho.livechat.android.ui.listeners;

import com.zoho.livechat.android.model.ChatMessage;

import java.io.File;

/**
 * Events raised by the chat message list, for sending, status changes, progress, retries and
 * downloads.
 */
public interface ChatEventListener {

    void onMessageSent(ChatMessage message);

    /**
     * A tap on the image of the message's display card.
     */
    void onInfoIconClick(ChatMessage message);

    /**
     * The status value is passed separately so the listener need not read it back from the
     * message.
     */
    void onMessageStatusChanged(ChatMessage message, int status);

    void onMessageProgress(ChatMessage message, int progress);

    void onMessageRetry(ChatMessage message);

    void onFileDownloaded(File data);

    void onMessagesCleared();

    void onScrollToLatest();
}
