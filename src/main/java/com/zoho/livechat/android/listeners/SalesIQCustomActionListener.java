package com.zoho.livechat.android.listeners;

/**
 * Given to the app's client action handler; the app reports the action's outcome through it,
 * optionally with a text shown on the action's button.
 */
public interface SalesIQCustomActionListener {
    void onSuccess();

    void onFailure();

    /**
     * The overloads without a message report the outcome with no button text.
     */
    void onSuccess(String message);

    void onFailure(String message);
}
