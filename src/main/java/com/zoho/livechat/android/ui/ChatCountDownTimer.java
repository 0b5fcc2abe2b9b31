package com.zoho.livechat.android.ui;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ui.listeners.TimeoutListener;
import com.zoho.livechat.android.ui.listeners.TimerListener;

/**
 * Counts down on the main thread and reports to one listener: each tick gives the time left
 * (onDurationChanged, onTimeChanged); at zero the listener gets onTimerStopped, then onTimeout.
 */
public class ChatCountDownTimer extends CountDownTimer {

    private TimeoutListener timeoutListener;
    private TimerListener timerListener;

    public ChatCountDownTimer(long millis, long interval) {
        super(millis, interval);
    }

    /**
     * One object must implement both interfaces, so the two fields are always set together. That
     * is why checking timeoutListener alone covers both.
     */
    public <T extends TimeoutListener & TimerListener> void setListener(T listener) {
        this.timeoutListener = listener;
        this.timerListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timeoutListener != null) {
            timeoutListener.onDurationChanged(millisUntilFinished);
            timerListener.onTimeChanged(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (timeoutListener != null) {
            // The timer is reported stopped before the timeout, so listeners see the stop first.
            timerListener.onTimerStopped();
            timeoutListener.onTimeout();
        }
    }
}
