package com.zoho.livechat.android.ui.fragments.listeners;

import com.zoho.livechat.android.model.ChatBlock;

/**
 * Callback for a tap on a chat in the conversation list.
 */
public interface ChatClickListener {
    /**
     * Receives the chat block of the conversation the user tapped.
     */
    void onChatClicked(ChatBlock block);
}
