/*
 * Callback receiving duration changes in milliseconds and then a timeout.
 */
package com.zoho.livechat.android.ui.listeners;

public interface TimeoutListener {

    void onDurationChanged(long millis);

    void onTimeout();
}
