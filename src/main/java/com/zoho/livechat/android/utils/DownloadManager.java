package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.ui.listeners.CompletionListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from the chat server into FileStorage on its own thread and marks it
 * downloaded in FormStorage.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the file at url under name; the listener (if any) hears when it is stored. A failed
     * download is logged and leaves nothing marked.
     */
    public void download(final String url, final String name, long size, final CompletionListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        ChatUtils.log("Download | " + url + " | status code: " + connection.getResponseCode());
                        return;
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(FileStorage.INSTANCE.getFile(name))) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                    FormStorage.setDownloaded(name);
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
            }
        }.start();
    }
}
