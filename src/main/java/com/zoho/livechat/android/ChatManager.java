package com.zoho.livechat.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Entry to the chat's shared state; gives the application context to code that has none.
 */
public class ChatManager {

    private static ChatManager instance;

    public static synchronized ChatManager ensureInitialized() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * The running application (found through ActivityThread, as the app has no Application class
     * of its own).
     */
    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application running", e);
        }
    }

    /**
     * Tells the open chat screens to reload from the chat store.
     */
    public static void refresh() {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        LocalBroadcastManager.getInstance(ensureInitialized().getContext()).sendBroadcast(intent);
    }
}
