package com.zoho.livechat.android.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.model.Attachment;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.network.SendMessageTask;
import com.zoho.livechat.android.network2.PexConnection;
import com.zoho.livechat.android.network2.VisitorConnectListener;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.ui.adapters.ChatCursorAdapter;
import com.zoho.livechat.android.ui.adapters.ImagePagerAdapter;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.DepartmentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The chat window: the messages of the chat named by the "chid" extra, read from the chat store
 * newest first and shown bottom-up through ChatCursorAdapter (reversed). A card's answer is stored
 * as the visitor's message and sent to the chat server; a "receivelivechat" broadcast with message
 * "refreshchat" (for this chat or for all) reloads the list. Under the list the visitor writes: in
 * "temp_chid" with no chat stored yet the text is the question that starts one over the push
 * connection, in a stored chat it is sent like an answer.
 */
public class ChatActivity extends AppCompatActivity implements ChatScreenCallback, ChatEventListener {

    private String chatId;
    private ChatBlock chatBlock;
    private Cursor cursor;
    private RecyclerView list;
    private ChatCursorAdapter adapter;
    private EditText input;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String chid = intent.getStringExtra("chid");
            // A broadcast with no "chid" refreshes every open chat window.
            if ("refreshchat".equals(intent.getStringExtra("message")) && (chid == null || chid.equals(chatId))) {
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        // The rows show images (files, avatars) through the image loader, set up once per app.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        chatId = getIntent().getStringExtra("chid");
        list = findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The cursor is newest first and the layout is reversed, so position 0 is the newest
        // message and sits at the bottom.
        layoutManager.setReverseLayout(true);
        list.setLayoutManager(layoutManager);
        // This is null while no conversation row exists for the chat, as in "temp_chid" before its
        // question is sent.
        chatBlock = ChatProvider.INSTANCE.getChat(getContentResolver(), chatId);
        cursor = ChatProvider.INSTANCE.getMessages(getContentResolver(), chatId);
        adapter = new ChatCursorAdapter(cursor, chatBlock, true, this);
        adapter.setActionListener(this);
        list.setAdapter(adapter);
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTyped();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("receivelivechat"));
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the cursor is closed, so no refresh can run against
        // a closed cursor.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        cursor.close();
        super.onDestroy();
    }

    /**
     * Reloads the chat and its messages from the store and shows the newest.
     */
    private void refresh() {
        Cursor old = cursor;
        chatBlock = ChatProvider.INSTANCE.getChat(getContentResolver(), chatId);
        cursor = ChatProvider.INSTANCE.getMessages(getContentResolver(), chatId);
        adapter.swapCursor(cursor, chatBlock, true);
        // The old cursor is closed only after the adapter holds the new one, so the adapter never
        // reads a closed cursor.
        old.close();
        onScrollToLatest();
    }

    /**
     * Stores the visitor's text as an outgoing text message (a card's data kept as its responded
     * value), sending, and shows it.
     */
    private ChatMessage store(String text, Hashtable data) {
        long now = System.currentTimeMillis();
        String conversationId = chatBlock == null ? null : chatBlock.getConversationId();
        // Without a stored chat the sender is just "$". With visitor id "v1" it is "$v1".
        String sender = "$" + (chatBlock == null ? "" : chatBlock.getVisitorId());
        // A new UUID as MSGID means each store inserts a new row and never replaces one. The type
        // is 1 (text), and sent and created times are equal.
        ChatMessage message = new ChatMessage(conversationId, chatId, sender, null, UUID.randomUUID().toString(), now, now, 1, text,
                MessageContract.MessageStatus.SENDING.getValue(), false, data, null, null);
        ChatProvider.INSTANCE.insertMessage(getContentResolver(), message);
        // The message is shown as sending before any network work starts.
        refresh();
        return message;
    }

    /**
     * Stores the visitor's answer and sends it to the chat's conversation.
     */
    private void send(String text, Hashtable data) {
        ChatMessage message = store(text, data);
        // The conversation id is null when the chat has no conversation yet.
        new SendMessageTask(message.getMsgId(), message, data, message.getConvId()).start();
    }

    /**
     * The send button: blank text sends nothing. In "temp_chid" with no chat stored yet the text
     * is the question that starts the chat: stored waiting (status 1) with the first department
     * and a new ack key, the question as its first message, then the visitor joins.
     */
    private void sendTyped() {
        // Surrounding spaces are trimmed, so text of only spaces sends nothing and leaves the
        // field as it was.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        input.setText(null);
        // Any stored chat, or any chat id other than "temp_chid", takes the reply path.
        if (chatBlock != null || !"temp_chid".equals(chatId)) {
            send(text, null);
            return;
        }
        ArrayList<Agent> departments = DepartmentHelper.getDepartments(false, null);
        ContentValues chat = new ContentValues();
        chat.put("CHATID", chatId);
        chat.put("STATUS", 1);
        chat.put("QUESTION", text);
        // If no department is available, DEPTID is stored as an empty string.
        chat.put("DEPTID", departments.isEmpty() ? "" : departments.get(0).getId());
        chat.put("ACKKEY", UUID.randomUUID().toString());
        chat.put("LASTMSGTIME", System.currentTimeMillis());
        // The conversation row must be stored before store(). store() calls refresh(), which
        // reloads chatBlock from this row, and join() then reads it. In the other order join()
        // would get null.
        getContentResolver().insert(MessageContract.CONVERSATIONS, chat);
        join(store(text, null));
    }

    /**
     * Joins the visitor to this chat with its question message, over the push connection (on
     * its executor).
     */
    private void join(final ChatMessage question) {
        // The chat is read on the main thread. The runnable keeps this snapshot, and later
        // refreshes do not change it.
        final ChatBlock chat = chatBlock;
        PexConnection.getExecutorHolder().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The push connection is opened on its executor, off the main thread, before the
                // visitor joins over it.
                PexConnection.connect();
                new VisitorConnectListener(chat, question, false, false).connectVisitor();
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onFormReceived(String message, Hashtable formData) {
        send(message, formData);
    }

    @Override
    public void onAgentSelected(Agent agent) {
        send(agent.getName(), null);
    }

    @Override
    public void onPayloadReceived(String message, Hashtable payload) {
        send(message, payload);
    }

    @Override
    public void onEnabledChanged(String message, boolean enabled) {
        send(message, null);
    }

    /**
     * A tap on a downloaded image: the chat's images, oldest first, in a full-screen pager at the
     * tapped one. Each page's file is named as its row saved the download: file name and sent time.
     */
    @Override
    public void onImageClick(ChatMessage message) {
        ArrayList<Attachment> images = new ArrayList<>();
        int current = 0;
        // STIME then _id gives oldest first, with ties in insert order. This is the reverse of
        // getMessages.
        Cursor rows = getContentResolver().query(MessageContract.MESSAGES, null, "CHATID=? AND TYPE=?", new String[]{chatId, "3"}, "STIME, _id");
        try {
            while (rows.moveToNext()) {
                ChatMessage image = new ChatMessage(rows);
                MessageMeta info = image.getMeta();
                // If the tapped message is not among the rows, the pager opens at the first image.
                if (image.getMsgId().equals(message.getMsgId())) {
                    current = images.size();
                }
                images.add(new Attachment(3, info.getFileName(), image.getSentTime(), info.getSize(), info.getFileName()));
            }
        } finally {
            rows.close();
        }
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter(this, images));
        pager.setCurrentItem(current);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(pager);
        dialog.show();
    }

    /**
     * Shows the tapped display-card image full screen.
     */
    @Override
    public void onInfoIconClick(ChatMessage message) {
        ImageView image = new ImageView(this);
        ImageLoader.getInstance().displayImage(message.getMsgMeta().getDisplayCard().getImage(), image);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        dialog.show();
    }

    @Override
    public void onCardImageClick(ChatMessage message, int position) {
        // Only the tapped row is redrawn; nothing is stored or sent.
        adapter.notifyItemChanged(position);
    }

    /**
     * The error icon of a failed message: sends it again.
     */
    @Override
    public void onErrorIconClick(ChatMessage message, int position) {
        onMessageRetry(message);
    }

    /**
     * Sends a failed message again, with the card data it was sent with; in a chat with no
     * conversation yet (its question failed) the join goes again.
     */
    @Override
    public void onMessageRetry(ChatMessage message) {
        // Only a failed message is resent. A second tap finds it SENDING and does nothing, so it
        // is not sent twice.
        if (message.getStatus() == MessageContract.MessageStatus.FAILURE.getValue()) {
            message.setStatus(MessageContract.MessageStatus.SENDING.getValue());
            // The stored status changes before the send starts, so the row shows as sending even
            // while the send runs.
            ChatProvider.INSTANCE.updateMessage(getContentResolver(), message);
            refresh();
            // A stored chat without a conversation id means its question never got through, so the
            // join is tried again with this message. With no stored chat at all, the message is
            // sent as usual.
            if (chatBlock != null && chatBlock.getConversationId() == null) {
                join(message);
            } else {
                new SendMessageTask(message.getMsgId(), message, message.getRespondedValue(), message.getConvId()).start();
            }
        }
    }

    @Override
    public void onFileDownloaded(File data) {
        // Opens the downloaded file in an app that shows its type, through the app's FileProvider.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(data.getName()));
        // The authority is the package name plus ".files". It must match the FileProvider the app
        // declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", data);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            // When no app can open the type, or the type is null for an unknown extension, the
            // failure is only logged.
            ChatUtils.logException(e);
        }
    }

    @Override
    public void onMessagesCleared() {
        refresh();
    }

    @Override
    public void onScrollToLatest() {
        // Position 0 is the newest message because the layout is reversed.
        list.scrollToPosition(0);
    }
}
