package com.zoho.livechat.android.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.listeners.ChatUiCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads of the files of outgoing file messages to the chat server, one per local file path
 * (the message meta's url while it is being sent). When an upload ends, its message becomes SENT,
 * with the url the server gives the file, or FAILURE; it is stored and the chat is refreshed.
 */
public class AttachmentTransferManager {

    /**
     * Created on first use under the class lock. After that it lives as long as the process.
     */
    private static AttachmentTransferManager instance;

    /**
     * One entry per local path, present only while that upload runs. Whichever of cancel or the
     * upload's own end removes the entry first also ends the message, so each upload ends its
     * message once.
     */
    private final Map<String, Upload> uploads = new HashMap<>();
    /**
     * A cached pool runs each upload on its own thread, with no limit on how many run at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized AttachmentTransferManager getInstance() {
        if (instance == null) {
            instance = new AttachmentTransferManager();
        }
        return instance;
    }

    public synchronized boolean isUploading(String path) {
        return uploads.containsKey(path);
    }

    /**
     * Ties the message to the upload of the file at path, starting it unless it runs already; the
     * status of the message last tied is the one set when the upload ends. The callback only marks
     * the chat row asking (it has no methods).
     */
    public synchronized void addProgressListener(ChatMessage message, String path, ChatUiCallback callback) {
        // If the file is already uploading, only the message is swapped. A second upload of the
        // same path never starts.
        Upload upload = uploads.get(path);
        if (upload != null) {
            upload.message = message;
        } else {
            upload = new Upload(path, message);
            uploads.put(path, upload);
            executor.execute(upload);
        }
    }

    /** Stops the upload; its message becomes FAILURE, so it can be retried. */
    public void cancel(String path) {
        // The entry is removed under the lock, but the message is ended outside it, so storing and
        // broadcasting never hold the manager's lock.
        Upload upload;
        synchronized (this) {
            upload = uploads.remove(path);
        }
        if (upload != null) {
            // The flag stops the write loop. When the upload then finishes, it finds its entry
            // gone and returns without ending the message again.
            upload.cancelled = true;
            end(upload.message, MessageContract.MessageStatus.FAILURE);
        }
    }

    /**
     * Runs on the upload's thread, or on the thread that cancels. It stores the status and asks
     * that chat to refresh.
     */
    private static void end(ChatMessage message, MessageContract.MessageStatus status) {
        message.setStatus(status.getValue());
        ChatProvider.INSTANCE.updateMessage(ChatManager.ensureInitialized().getContext().getContentResolver(), message);
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", message.getChatId());
        LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(intent);
    }

    private class Upload implements Runnable {
        final String path;
        volatile ChatMessage message;
        volatile boolean cancelled;

        Upload(String path, ChatMessage message) {
            this.path = path;
            this.message = message;
        }

        @Override
        public void run() {
            String url = null;
            try {
                File file = new File(path);
                // The message is read here, when the upload starts. The file name is UTF-8
                // URL-encoded as a query parameter.
                String endPoint = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/upload", ChatUtils.getScreenName(), message.getConvId())
                        + "?file_name=" + URLEncoder.encode(message.getMeta().getFileName(), "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(endPoint).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The body is streamed with the file's length declared, not buffered in memory.
                connection.setFixedLengthStreamingMode(file.length());
                byte[] buffer = new byte[8192];
                int count;
                try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    while (!cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                // Only a 200 response that was not cancelled can succeed. Any other case leaves
                // url null, and the message ends as FAILURE.
                if (!cancelled && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        while ((count = in.read(buffer)) != -1) {
                            answer.write(buffer, 0, count);
                        }
                    }
                    // The answer must be JSON with a "url" string. If that key is missing, an
                    // exception is thrown and caught below, which also gives FAILURE.
                    url = new JSONObject(answer.toString("UTF-8")).getString("url");
                }
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
            synchronized (AttachmentTransferManager.this) {
                // An upload that was cancelled, or whose path now maps to a newer upload, stops
                // here and leaves that entry alone.
                if (uploads.get(path) != this) {
                    return;
                }
                uploads.remove(path);
            }
            // On success the server url replaces the local path in the meta. The message is the
            // one tied last.
            if (url != null) {
                message.getMeta().setUrl(url);
            }
            end(message, url != null ? MessageContract.MessageStatus.SENT : MessageContract.MessageStatus.FAILURE);
        }
    }
}
