/*
 * Passes a client action's result back to the card: each success or failure call becomes a
 * saveActionResult call on the clicked button's adapter, with the status "success" or "failure".
 * The forms without a message pass null, so the row keeps its button label and shows only the
 * status colour.
 */
package com.zoho.livechat.android.ui.viewholders;

import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ui.viewholders.ActionCardHolder.ActionClickListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

class CustomActionCallback implements SalesIQCustomActionListener {
    final ActionClickListener clickListener;
    final ActionData data;

    CustomActionCallback(ActionClickListener clickListener, ActionData data) {
        this.clickListener = clickListener;
        this.data = data;
    }

    @Override
    public void onFailure() {
        clickListener.adapter.saveActionResult(clickListener.message, data, "failure",null);
    }

    @Override
    public void onSuccess() {
        clickListener.adapter.saveActionResult(clickListener.message, data, "success",null);
    }

    @Override
    public void onFailure(String msg) {
        clickListener.adapter.saveActionResult(clickListener.message, data, "failure",msg);
    }

    @Override
    public void onSuccess(String msg) {
        clickListener.adapter.saveActionResult(clickListener.message, data, "success",msg);
    }
}
