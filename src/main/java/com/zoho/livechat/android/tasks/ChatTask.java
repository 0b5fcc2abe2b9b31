package com.zoho.livechat.android.tasks;

import android.content.ContentValues;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.provider.MessageContract;

/**
 * Ends a conversation in the chat store: a missed chat (its queue wait ran out) gets status 4,
 * otherwise it is closed with status 3.
 */
public class ChatTask {

    private final String conversationId;
    private final boolean missed;

    public ChatTask(String conversationId, boolean missed) {
        this.conversationId = conversationId;
        this.missed = missed;
    }

    public void perform() {
        ContentValues values = new ContentValues();
        // These are conversation STATUS values, not MessageContract.MessageStatus. Rows are
        // matched by CONVID, so a chat with no conversation id yet is never changed.
        values.put("STATUS", missed ? 4 : 3);
        ChatManager.ensureInitialized().getContext().getContentResolver()
                .update(MessageContract.CONVERSATIONS, values, "CONVID=?", new String[]{conversationId});
    }
}
