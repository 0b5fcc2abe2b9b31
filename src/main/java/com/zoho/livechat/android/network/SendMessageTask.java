/*
 * Posts one chat message as JSON to the visitor conversation endpoint on its own thread and
 * records the outcome on the stored message. run marks the message in progress, writes the text,
 * client message id and optional session id and metadata, then marks it sent on a 204 response or
 * failed otherwise. Any exception also marks failure. Every status change goes through
 * updateStatus, which saves the message through the content provider and broadcasts a refresh for
 * its chat.
 */
package com.zoho.livechat.android.network;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.model.ChatMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * run does nothing when conversationId is null, so in that case no status change is saved or
 * broadcast.
 */
public class SendMessageTask extends Thread {
    private Hashtable metaData;
    /**
     * Filled only when the response code is not 204; the lines of the error body are joined with
     * no separator between them.
     */
    private String errorBody = "";
    private ChatMessage message;
    private String messageTag, conversationId;

    @Override
    public void run() {
        try {
            if (conversationId != null) {
                // The screen name and conversation id fill the two path slots, giving e.g. base +
                // "/visitor/v2/site/conversations/42/messages".
                String endPoint = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/messages", ChatUtils.getScreenName(), conversationId);
                ChatUtils.log("Conversation SendMessage | API call");
                HttpURLConnection connection = (HttpURLConnection) new URL(endPoint).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.addRequestProperty("X-SIQ-Channel", "android");
                connection.addRequestProperty("Content-Type", "application/json");
                connection.addRequestProperty("X-Mobilisten-Version", ChatUtils.getVersionCode() + "");
                connection.setRequestProperty("X-Mobilisten-Version-Name", ChatUtils.getVersionName());
                connection.setRequestProperty("X-Mobilisten-Platform", ChatUtils.getPlatform());
                // Marked in progress before the body is written, so listeners see the pending
                // state while the request runs.
                updateStatus(message.getMsgId(), MessageContract.MessageStatus.ONPROGRESS);
                HashMap<String, Object> formData = new HashMap<String, Object>();
                formData.put("text", message.getText());
                formData.put("client_message_id", message.getMsgId());
                if (ChatUtils.getSessionId() != null) {
                    formData.put("session_id", ChatUtils.getSessionId());
                }
                if (metaData != null) {
                    // Metadata is serialized to a JSON string first, so it appears in the body as
                    // a string value rather than a nested object.
                    formData.put("meta", JsonConverter.toJsonString(metaData));
                }
                OutputStream outStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
                writer.write(new JSONObject(formData).toString());
                writer.flush();
                // Closing the writer ends the request body before getResponseCode sends the
                // request and waits for the reply.
                writer.close();
                int statusCode = connection.getResponseCode();
                ChatUtils.log("Conversation SendMessage | status code: " + statusCode);
                // Only 204 counts as success; any other code, including 200, is recorded as
                // FAILURE.
                if (statusCode == 204) {
                    updateStatus(message.getMsgId(), MessageContract.MessageStatus.SENT);
                } else {
                    updateStatus(message.getMsgId(), MessageContract.MessageStatus.FAILURE);
                    // getErrorStream may return null; the reader then throws and the catch block
                    // below records FAILURE again.
                    InputStream errorStream = connection.getErrorStream();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(errorStream));
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        errorBody += inputStr;
                    streamReader.close();
                }
            }
        } catch (Exception ex) {
            // Covers a failure at any step, including before the in-progress update; it relies on
            // message being non-null.
            updateStatus(message.getMsgId(), MessageContract.MessageStatus.FAILURE);
            ChatUtils.logException(ex);
        }
    }

    /**
     * Sets the status on the held message object, persists it through ChatProvider, then
     * broadcasts "receivelivechat" with the chat id so listeners reload that chat; ChatManager
     * must already be initialized.
     */
    private void updateStatus(String msgId, MessageContract.MessageStatus status) {
        Context context = ChatManager.ensureInitialized().getContext();
        message.setStatus(status.getValue());
        ChatProvider.INSTANCE.updateMessage(context.getContentResolver(), message);
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", message.getChatId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Keeps the given references as they are; a null chatId turns run into a no-op.
     */
    public SendMessageTask(String msgTag, ChatMessage msg, Hashtable meta, String chatId) {
        this.messageTag = msgTag;
        this.message = msg;
        this.metaData = meta;
        this.conversationId = chatId;
    }
}
