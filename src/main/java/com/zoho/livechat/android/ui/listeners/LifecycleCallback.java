/*
 * Callback told when a view is shown, hidden or reset.
 */
package com.zoho.livechat.android.ui.listeners;

public interface LifecycleCallback {

    void onShow();

    void onHide();

    void onReset();
}
