package com.zoho.commons;

import java.util.ArrayList;

/**
 * The client actions of the chat cards that are running or have a result not yet shown: a list of
 * Hashtable entries, each mapping a message id to its ActionState. Kept for the app's run.
 */
public class ActionStore {

    /**
     * A raw list of Hashtable entries. Every access goes through the synchronized methods below.
     */
    private static ArrayList actions = new ArrayList();

    /**
     * A copy of the stored entries; callers change it and hand it back to saveActions.
     */
    public static synchronized ArrayList getActions() {
        return new ArrayList(actions);
    }

    /**
     * Replaces the stored entries; null stores none.
     */
    public static synchronized void saveActions(ArrayList list) {
        // Copied, so later changes to the caller's list do not reach the store.
        actions = list == null ? new ArrayList() : new ArrayList(list);
    }
}
