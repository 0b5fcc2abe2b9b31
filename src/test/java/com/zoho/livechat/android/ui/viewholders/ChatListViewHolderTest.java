/*
 * Robolectric tests that store conversations through the content resolver, read them back with
 * ChatUtils.getChats and bind them to a ChatListViewHolder inflated from chat_list_item, then
 * check the row's title and message texts. Queue behaviour depends on the queue_wait_time
 * preference being written before binding. It also depends on the main looper being advanced past
 * that wait, after which the stored status is read again. The helpers insert each row before
 * binding, so every bind sees a chat that is already in the store.
 */
package com.zoho.livechat.android.ui.viewholders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatListViewHolderTest {

    /**
     * One activity supplies both the content resolver used for inserts and the context used to
     * inflate rows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void waitingChatShowsItsQueuePositionOrEndsAsMissedWhenTheWaitRunsOut() {
        ChatListViewHolder holder = bind(waitingChat("chat-1", "conv-1", 3));
        // A queue position of 3 is shown as two digits, "03".
        assertEquals("Queue position 03", text(holder, R.id.chat_item_message));
        assertEquals("How do I pay?", text(holder, R.id.chat_item_title));

        // The wait is written before the second bind, so the timer that bind starts uses 30
        // seconds. Idling 31 seconds runs past its end, after which the chat stored with status 1
        // is expected to read 4.
        UiUtils.getPreferences().edit().putLong("queue_wait_time", 30).commit();
        bind(waitingChat("chat-2", "conv-2", 0));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(4, chat("chat-2").getStatus());
    }

    @Test
    public void chatWithoutAttenderOrDepartmentIsTitledByItsLastMessage() {
        // A chat holding only an id, status and last message has no attender or department, so its
        // title falls back to LASTMSG.
        ContentValues values = new ContentValues();
        values.put("CHATID", "chat-3");
        values.put("STATUS", 6);
        values.put("LASTMSG", "Thanks for waiting");
        insert(values);
        ChatListViewHolder holder = bind(chat("chat-3"));
        assertEquals("Thanks for waiting", text(holder, R.id.chat_item_title));
    }

    @Test
    public void aRowRecycledForAQueuedChatOfNoNamedDepartmentStopsTheOldTimerAndShowsItsPosition() {
        // The channel lists two departments while neither waiting chat names one; the 30 second
        // wait applies to the first chat, bound with position 0.
        UiUtils.getPreferences().edit().putLong("queue_wait_time", 30)
                .putString("android_channel", "{\"departments\":[{\"id\":\"d1\"},{\"id\":\"d2\"}]}").commit();
        ChatListViewHolder holder = bind(waitingChat("chat-4", "conv-4", 0));
        // Rebinding the same holder to chat-5 must cancel chat-4's timer. After 31 seconds, chat-5
        // (position 2) still has the status 1 it was stored with.
        holder.bind(waitingChat("chat-5", "conv-5", 2));
        assertEquals("Queue position 02", text(holder, R.id.chat_item_message));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(1, chat("chat-5").getStatus());
    }

    /**
     * Stores a status-1 chat whose queue started now; SHOW_QUEUE is 1 only for a positive
     * position, so position 0 stores SHOW_QUEUE 0.
     */
    private ChatBlock waitingChat(String chatId, String conversationId, int queuePosition) {
        ContentValues values = new ContentValues();
        values.put("CHATID", chatId);
        values.put("CONVID", conversationId);
        values.put("STATUS", 1);
        values.put("QUESTION", "How do I pay?");
        values.put("SHOW_QUEUE", queuePosition > 0 ? 1 : 0);
        values.put("QUEUEPOSITION", queuePosition);
        values.put("QUEUESTARTTIME", System.currentTimeMillis());
        insert(values);
        return chat(chatId);
    }

    private void insert(ContentValues values) {
        activity.getContentResolver().insert(MessageContract.CONVERSATIONS, values);
    }

    /**
     * Searches every stored chat by id and fails with an AssertionError when none matches.
     */
    private static ChatBlock chat(String chatId) {
        for (ChatBlock chat : ChatUtils.getChats()) {
            if (chat.getChatId().equals(chatId)) {
                return chat;
            }
        }
        throw new AssertionError(chatId + " is not stored");
    }

    private ChatListViewHolder bind(ChatBlock chat) {
        // Each call builds a new holder; the recycling test instead calls bind a second time on
        // the same holder.
        ChatListViewHolder holder = new ChatListViewHolder(LayoutInflater.from(activity).inflate(R.layout.chat_list_item, null), null);
        holder.bind(chat);
        return holder;
    }

    private static String text(ChatListViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
