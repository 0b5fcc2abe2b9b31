/*
 * Callback through which a chat screen receives refresh requests, forms and payloads with their
 * message, the chosen agent, and changes to its enabled state.
 */
package com.zoho.livechat.android.ui.listeners;

import com.zoho.livechat.android.model.Agent;

import java.util.Hashtable;

public interface ChatScreenCallback {

    void onRefresh();

    void onFormReceived(String message, Hashtable formData);

    void onAgentSelected(Agent agent);

    void onPayloadReceived(String message, Hashtable payload);

    void onEnabledChanged(String message, boolean enabled);
}
