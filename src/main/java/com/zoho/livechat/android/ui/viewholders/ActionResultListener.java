/*
 * Reports the outcome of a registered client action back to the card that started it. Each of the
 * four callbacks records a success or failure status, plus the handler's optional text, through
 * the adapter held by the click listener that made this object.
 */
package com.zoho.livechat.android.ui.viewholders;

import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ui.viewholders.ArticleCardHolder.ActionClickListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

class ActionResultListener implements SalesIQCustomActionListener {
    final ActionClickListener clickListener;
    final ActionData action;

    ActionResultListener(ActionClickListener clickListener, ActionData action) {
        this.clickListener = clickListener;
        this.action = action;
    }

    @Override
    public void onFailure() {
        clickListener.adapter.saveAction(clickListener.message, action, "failure", null);
    }

    @Override
    public void onSuccess() {
        clickListener.adapter.saveAction(clickListener.message, action, "success", null);
    }

    /**
     * The string overloads pass the handler's text as the status message; the no-argument ones
     * pass null, so the row keeps its own label and is only coloured.
     */
    @Override
    public void onFailure(String s) {
        clickListener.adapter.saveAction(clickListener.message, action, "failure", s);
    }

    @Override
    public void onSuccess(String s) {
        clickListener.adapter.saveAction(clickListener.message, action, "success", s);
    }
}
