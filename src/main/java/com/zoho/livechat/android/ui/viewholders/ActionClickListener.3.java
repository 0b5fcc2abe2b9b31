package com.zoho.livechat.android.ui.viewholders;

import android.view.View;

import com.zoho.commons.ActionStore;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.actions.ClientActionRegistry;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs a client action on click. A stored entry for the same message and action blocks the click,
 * so one action cannot run twice at the same time.
 */
class ActionClickListener implements View.OnClickListener{

    final RichMessageViewHolder.ActionAdapter adapter;
    final ChatMessage chatMessage ;
    final String actionName;
    final String label;
    final String name;

    ActionClickListener(RichMessageViewHolder.ActionAdapter adapter, ChatMessage chatMessage, String actionName, String label, String name){
        this.adapter = adapter;
        this.chatMessage = chatMessage;
        this.actionName = actionName;
        this.label = label;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        ArrayList<Hashtable> storedActions = ActionStore.getStoredActions();
        boolean isEnabled = true;
        if (storedActions != null && storedActions.size() > 0) {
            for (int j = 0; j < storedActions.size(); j++) {
                Hashtable<String, ActionState> table = storedActions.get(j);
                if (table != null) {
                    ActionState state = table.get(chatMessage.getMsgId());
                    if (state != null && state.actionName.equals(actionName) && state.label.equals(label) && state.name.equals(name)) {
                        isEnabled = false;
                        break;
                    }
                }
            }
        }

        if(isEnabled) {
            // The action runs only if a handler is registered and the action name is one of the
            // registered client actions. Otherwise the click does nothing.
            if(ClientActionRegistry.getActionHandler() != null && ClientActionRegistry.getClientActions().contains(actionName)){
                long timeSinceLastSync = SessionManager.getTimeSinceLastSync();
                // The pending entry gets the current sync time as its start, which
                // remainingTimeout later counts from.
                final ActionState actionState = new ActionState(chatMessage.getMsgId(), chatMessage.getMsgId(), name, label, actionName, true, null, null, timeSinceLastSync,null);
                if(storedActions == null){
                    storedActions = new ArrayList<>();
                }
                Hashtable<String, ActionState> stateTable = new Hashtable<>();
                stateTable.put(adapter.message.getMsgId(), actionState);
                storedActions.add(stateTable);
                // The entry is saved before the handler is called, so a callback that arrives at
                // once can still find it and replace it.
                ActionStore.saveStoredActions(storedActions);
                final ActionData actionData = new ActionData(null, name, label, actionName);
                try{
                    ClientActionRegistry.getActionHandler().handleCustomAction(actionData,new ClientActionCallback(this, actionData));
                    if(adapter.holder.actionAdapter != null) {
                        adapter.holder.actionAdapter.notifyDataSetChanged();
                    }
                }
                catch(Exception e){
                    ChatUtils.logException(e);
                }
            }
        }
    }
}
