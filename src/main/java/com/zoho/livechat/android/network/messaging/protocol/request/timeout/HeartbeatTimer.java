/*
 * Repeating timer that, on each tick, passes an empty result to a handler. schedule cancels any
 * earlier timer and task before creating new ones. The chosen delay is used both for the first run
 * and as the repeat period.
 */
package com.zoho.livechat.android.network.messaging.protocol.request.timeout;

import com.zoho.livechat.android.callback.ResultListener;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer extends TimedEntry {

	private static HeartbeatTimer instance;
	private Timer timer;
	private HeartbeatTask task;
	private ResultListener handler;

	private class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			// Ticks do nothing while the static instance is null.
			if (instance != null)
				handler.onComplete(new ResultListener.Result() {
				});
		}
	}
	
	/**
	 * Example: schedule(0, false) gives a 20000 ms delay and period, while schedule(5000, true)
	 * gives 10 ms.
	 */
	public synchronized void schedule(long timeOut, boolean immediate) {
		if (immediate)
			timeOut = 10;
		else if (timeOut <= 0)
			timeOut = 20000;
		// Cancelling first prevents two timers from ticking at the same time.
		cancel();
		this.timer = new Timer();
		this.task = new HeartbeatTask();
		this.timer.schedule(this.task, timeOut, timeOut);
	}
	
	public synchronized void cancel() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
		}
		if (this.task != null)
			this.task.cancel();
	}

	protected HeartbeatTimer() {
		super(null, 0);
	}


}
