package com.zoho.livechat.android.ui.viewholders;

import android.view.View;

import com.zoho.commons.ActionStore;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.actions.ClientActionRegistry;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.ui.viewholders.ArticleCardHolder.ActionAdapter;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Hashtable;

class ActionClickListener implements View.OnClickListener {
    final ActionAdapter adapter;
    final ArticleCardHolder holder;
    final ChatMessage message;
    final String actionName;
    final String label;
    final String name;

    ActionClickListener(ActionAdapter adapter, ArticleCardHolder holder, ChatMessage message, String actionName, String label, String name) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
        this.actionName = actionName;
        this.label = label;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        // The handler is invoked only when no stored entry matches this message, action name,
        // label and name. A pending or not-yet-shown result therefore blocks a repeat click.
        boolean isNew = true;
        ArrayList<Hashtable<String, ActionState>> actions = ActionStore.getActions();
        if (actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                Hashtable<String, ActionState> msg = actions.get(i);
                if (msg != null) {
                    ActionState state = msg.get(message.getMsgId());
                    if (state == null || !state.actionName.equals(actionName) || !state.label.equals(label) || !state.name.equals(name)) {

                    } else {
                        isNew = false;
                    }
                }
            }
        }


        if (isNew && ClientActionRegistry.getActionHandler() != null && ClientActionRegistry.getRegisteredActions().contains(actionName)) {
            // The new state is active and stamped with the current sync time. On rebind, that
            // start time drives the countdown and the spinner.
            ActionState state = new ActionState(message.getMsgId(), message.getMsgId(), name, label, actionName, true, null, null, SessionManager.getTimeSinceLastSync(), null);
            if (actions == null) {
                actions = new ArrayList<>();
            }
            Hashtable<String, ActionState> actionStateEntry = new Hashtable<>();
            actionStateEntry.put(adapter.message.getMsgId(), state);
            // The entry is saved before the handler runs, so a result callback or rebind can find
            // it.
            actions.add(actionStateEntry);
            ActionStore.saveActions(actions);
            ActionData action = new ActionData(null, name, label, actionName);
            try {
                // The handler reports back through ActionResultListener. That listener stores the
                // outcome via the adapter's saveAction.
                ClientActionRegistry.getActionHandler().handleCustomAction(action, new ActionResultListener(this, action));
                if (holder.actionAdapter != null) {
                    holder.actionAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                ChatUtils.logError(e);
            }
        }
    }
}
