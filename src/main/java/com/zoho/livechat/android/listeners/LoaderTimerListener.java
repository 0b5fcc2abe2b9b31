package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.ActionState;

/**
 * Receives the countdown of a running client action (ActionTimer).
 */
public interface LoaderTimerListener {
    /**
     * Whole seconds left, rounded down by ActionTimer.
     */
    void onTick(int seconds);

    void onFinish(ActionState state);
}
