package com.zoho.livechat.android.actions;

import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

import java.util.ArrayList;

/**
 * The client actions the app registered: their names and the handler that runs them. Card buttons
 * of other client actions are not shown.
 */
public class ClientActionRegistry {

    /**
     * The app's code that runs a client action and reports its outcome to the listener.
     */
    public interface ActionHandler {
        void handleCustomAction(ActionData actionData, SalesIQCustomActionListener listener);
    }

    private static final ArrayList<String> actionNames = new ArrayList<>();
    private static ActionHandler actionHandler;

    /**
     * Duplicates, including repeats within one call, are skipped. The order follows first
     * registration.
     */
    public static synchronized void registerActions(String... names) {
        for (String name : names) {
            if (!actionNames.contains(name)) {
                actionNames.add(name);
            }
        }
    }

    /**
     * A copy, so callers cannot change the registry through it.
     */
    public static synchronized ArrayList<String> getActionNames() {
        return new ArrayList<>(actionNames);
    }

    /**
     * A later call replaces the handler, and passing null clears it.
     */
    public static void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    public static ActionHandler getActionHandler() {
        return actionHandler;
    }
}
