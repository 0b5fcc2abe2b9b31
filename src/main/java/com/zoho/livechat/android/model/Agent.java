/*
 * Builds an agent from a hashtable of fields and tells whether the agent can take a chat, which
 * needs an "available" status and no current engagement.
 */
package com.zoho.livechat.android.model;

import com.zoho.livechat.android.utils.ChatUtils;

import java.util.Hashtable;

public class Agent {
    private String id;
    private String name;
    private boolean available;
    private boolean engaged;

    public Agent(Hashtable hashtable) {
        this.id = ChatUtils.toStringValue(hashtable.get("id"));
        this.name = ChatUtils.toStringValue(hashtable.get("name"));
        // The status is compared to "available" without regard to case, so "Available" or
        // "AVAILABLE" give true and any other status gives false.
        this.available = ChatUtils.toStringValue(hashtable.get("status")).equalsIgnoreCase("available");
        this.engaged = ChatUtils.getBoolean(hashtable.get("is_engaged"));
    }

    private boolean isEngaged() {
        return engaged;
    }

    private boolean isAvailable() {
        return available;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Both conditions must hold: an available agent with is_engaged true gives false, as does an
     * unengaged agent whose status is not "available".
     */
    public boolean isFree() {
        return !isEngaged() && isAvailable();
    }
}
