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

class ActionClickListener implements View.OnClickListener {
    final com.zoho.livechat.android.ui.viewholders.ActionCardHolder.ActionButtonAdapter adapter;
    final ChatMessage message;
    final String actionName;
    final String label;
    final String name;

    ActionClickListener(com.zoho.livechat.android.ui.viewholders.ActionCardHolder.ActionButtonAdapter adapter, ChatMessage message, String actionName, String label, String name) {
        this.adapter = adapter;
        this.message = message;
        this.actionName = actionName;
        this.label = label;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        // A stored entry for this button means the action is already running or has a pending
        // result, so a second tap does nothing.
        ArrayList<Hashtable> actionsFromStore = ActionStore.getActions();
        boolean inTimeoutMode = true;
        if(actionsFromStore!=null && actionsFromStore.size()>0){
            for(int x=0;x<actionsFromStore.size();x++) {
                Hashtable h = actionsFromStore.get(x);
                if (h != null) {
                    ActionState state = (ActionState) h.get(message.getMsgId());
                    if (state != null && state.actionName.equals(actionName) && state.label.equals(label) && state.name.equals(name)) {
                        inTimeoutMode = false;
                    }
                }
            }
        }

        // Runs only when a handler is registered and knows this action name.
        if(inTimeoutMode && ClientActionRegistry.getHandler() !=null && ClientActionRegistry.getActionNames().contains(actionName)){
            ActionState state = new ActionState(message.getMsgId(), message.getMsgId(), name, label, actionName, true, null,
                    null, SessionManager.getTimeSinceLastSync(), null);

            if(actionsFromStore == null){
                actionsFromStore = new ArrayList<>();
            }

            Hashtable storeObj = new Hashtable();
            storeObj.put(adapter.message.getMsgId(), state);

            actionsFromStore.add(storeObj);

            // The running state is saved before the handler is called, so a callback that arrives
            // at once finds an entry to replace.
            ActionStore.saveActions(actionsFromStore);

            ActionData actionData = new ActionData(null, name, label, actionName);
            try {
                ClientActionRegistry.getHandler().handleCustomAction(actionData, new CustomActionCallback(this, actionData));

                // Redraws so this button switches to its progress view.
                if (adapter.cardHolder.buttonAdapter != null) {
                    adapter.cardHolder.buttonAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                ChatUtils.log(e);
            }
        }
    }
}
