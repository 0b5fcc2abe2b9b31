/*
 * Callback receiving timer changes in milliseconds and then the stop.
 */
package com.zoho.livechat.android.ui.listeners;

public interface TimerListener {
    void onTimeChanged(long millis);

    void onTimerStopped();
}
