/*
 * Emails a conversation transcript on a background thread. run builds the mail endpoint from the
 * configured base URL, the screen name and the conversation id, posts a JSON body naming the
 * recipients, and reads the reply. Only a 204 status fires a local broadcast telling listeners to
 * refresh the chat identified by chatId and marking the mail as sent; any other status just
 * collects the error body. The reply text and any exception are only logged, and the finally block
 * disconnects the connection once it has been opened.
 */
package com.zoho.livechat.android.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.utils.ChatUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatTranscriptEmailTask extends Thread {

    private String conversationId;
    private ArrayList<String> toAddresses;
    private String chatId;
    /**
     * Accumulates reply lines with their line breaks dropped, so lines "a" and "b" become "ab"; it
     * is read only for the log.
     */
    private String response = "";

    public ChatTranscriptEmailTask(String chatId, String conversationId, ArrayList<String> toAddresses) {
        this.chatId = chatId;
        this.conversationId = conversationId;
        this.toAddresses = toAddresses;
    }

    public void run() {
        HttpURLConnection connection = null;
        try {
            String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/mail", ChatUtils.getScreenName(), conversationId);
            URL obj = new URL(url);
            HttpURLConnection conf = (HttpURLConnection) obj.openConnection();
            // The timeouts and the method are set on the connection returned here, after the
            // helper has run.
            connection = ChatUtils.configureConnection(conf);
            // Connecting and reading each give up after 5000 ms, and the resulting exception is
            // logged by the catch.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            // Output has to be enabled before getOutputStream, or that call fails.
            connection.setDoOutput(true);
            Map<String, Object> elementsMap = new HashMap<String, Object>();
            // The list goes out as a JSON array of addresses.
            elementsMap.put("to_address", toAddresses);
            elementsMap.put("data", "messages");
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            JSONObject jsonObject = new JSONObject(elementsMap);
            writer.write(jsonObject.toString());
            writer.flush();
            // Closing the writer ends the request body; getResponseCode then waits for the
            // server's status.
            writer.close();
            int rspCode = connection.getResponseCode();
            // 204 means No Content, so the read loop normally finds no lines before the broadcast
            // goes out.
            if (rspCode == 204) {
                String result;
                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                while ((result = reader.readLine()) != null) {
                    response += result;
                }
                reader.close();
                Intent i = new Intent("receivelivechat");
                i.putExtra("message", "refreshchat");
                i.putExtra("chid", chatId);
                i.putExtra("sentmail", true);
                // The extras carry the refresh command, the chat id and a sent-mail flag to
                // receivers of the receivelivechat action within this app.
                LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(i);
            } else {
                String result;
                InputStream input = connection.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                while ((result = reader.readLine()) != null) {
                    response += result;
                }
                reader.close();
            }
            ChatUtils.log("ChatTranscriptEmailExport | response | " + response);
        } catch (Exception e) {
            ChatUtils.logException(e);
        } finally {
            // Also releases the writer's and reader's streams when a failure skipped their close.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
