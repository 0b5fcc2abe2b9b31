package com.zoho.commons;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

import java.util.Hashtable;

/**
 * Counts down the time a client action may run; tells its listener each tick (whole seconds left)
 * and, when the time is up, the state of the action that timed out.
 */
public class ActionTimer extends CountDownTimer {

    private final ActionState state;
    private LoaderTimerListener listener;

    public ActionTimer(long millisInFuture, long countDownInterval, ActionState state) {
        super(millisInFuture, countDownInterval);
        this.state = state;
    }

    public void setListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            // Integer division rounds down, so 2,999 ms left reports 2 seconds.
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    /**
     * Times out the run it was started for, if that run is still the one stored (no result yet).
     */
    @Override
    public void onFinish() {
        // Without a listener nothing is reported, not even the timeout.
        if (listener != null && isStored()) {
            listener.onFinish(state);
        }
    }

    private boolean isStored() {
        // containsValue uses ActionState's equals, which is identity here. A state replaced by a
        // new object for the same button no longer matches, and its timeout is dropped.
        for (Object entry : ActionStore.getActions()) {
            if (((Hashtable) entry).containsValue(state)) {
                return true;
            }
        }
        return false;
    }
}
