package com.zoho.livechat.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Entry to the chat's shared state; gives the application context to code that has none.
 */
public class ChatManager {

    private static ChatManager instance;

    /**
     * Created lazily once. It holds no fields, so getContext works the same from any instance.
     */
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
            // Any reflective failure becomes IllegalStateException. A null result is returned as
            // null, not thrown.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application running", e);
        }
    }

    /**
     * What the app knows of the visitor, from the app preferences ("visitoremail",
     * "visitorphone", "visitorsignature", "visitorcustominfo" as a JSON object); null when not
     * stored.
     */
    public static class UserInfo {

        public static String getEmail() {
            return UiUtils.getPreferences().getString("visitoremail", null);
        }

        public static String getPhone() {
            return UiUtils.getPreferences().getString("visitorphone", null);
        }

        public static String getSignature() {
            return UiUtils.getPreferences().getString("visitorsignature", null);
        }

        /** The visitor's own key/value details; empty when none are stored. */
        public static Hashtable<String, String> getCustomInfo() {
            Hashtable<String, String> info = new Hashtable<>();
            try {
                // A missing key falls back to "{}", so no stored info gives an empty table.
                JSONObject json = new JSONObject(UiUtils.getPreferences().getString("visitorcustominfo", "{}"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // If the stored text is not a JSON object, the error is logged and the table
                    // comes back empty.
                    info.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                ChatUtils.logException(e);
            }
            return info;
        }
    }

    /**
     * The agent the visitor asked for, from the app preferences ("agentemail").
     */
    public static class AgentInfo {

        public static String getEmail() {
            return UiUtils.getPreferences().getString("agentemail", null);
        }
    }

    /**
     * Tells the open chat screens to reload from the chat store.
     */
    public static void refresh() {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        // Goes through getContext, so this throws IllegalStateException when no application is
        // found.
        LocalBroadcastManager.getInstance(ensureInitialized().getContext()).sendBroadcast(intent);
    }
}
