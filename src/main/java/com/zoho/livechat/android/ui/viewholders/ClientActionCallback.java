/*
 * Reports the outcome of a client action handler back to the action adapter of the card whose
 * button started it. Each callback passes "success" or "failure" and the handler's message, or
 * null from the no-argument forms, to onActionResult.
 */
package com.zoho.livechat.android.ui.viewholders;

import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ui.viewholders.RichMessageViewHolder.ActionClickListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

class ClientActionCallback implements SalesIQCustomActionListener {
    /**
     * Gives access to the adapter and the chat message of the pressed button.
     */
    final ActionClickListener clickListener;
    /**
     * Identifies which stored action state the result belongs to.
     */
    final ActionData actionData;

    ClientActionCallback(ActionClickListener actionClickListener, ActionData actionData){
        this.clickListener = actionClickListener;
        this.actionData = actionData;
    }

    @Override
    public void onFailure() {
        clickListener.adapter.onActionResult(clickListener.chatMessage, actionData, "failure", null);
    }

    @Override
    public void onSuccess() {
        clickListener.adapter.onActionResult(clickListener.chatMessage, actionData, "success", null);
    }

    @Override
    public void onFailure(String message) {
        clickListener.adapter.onActionResult(clickListener.chatMessage, actionData,"failure", message);
    }

    @Override
    public void onSuccess(String message) {
        clickListener.adapter.onActionResult(clickListener.chatMessage, actionData, "success", message);
    }
}
