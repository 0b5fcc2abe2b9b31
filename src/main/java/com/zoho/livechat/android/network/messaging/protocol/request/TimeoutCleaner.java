/*
 * Expires pending requests whose age exceeds the manager's timeout and hands them back to the
 * manager one by one through removeExpired.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

import com.zoho.livechat.android.json.PeriodicCleaner;

import java.util.ArrayList;

public class TimeoutCleaner extends PeriodicCleaner {

	private RequestManager manager;

	public TimeoutCleaner(RequestManager manager) {
		super("PEXTimeOutListener", 10000);
		this.manager = manager;
	}

	@Override
	public void onExpired(ArrayList chunk) {
		for (Request2 request : (ArrayList<Request2>)chunk) {
			this.manager.removeExpired(request);
		}
	}

	@Override
	public boolean isExpired(Object entry) {
		// The comparison is strict. Example: with a 30000 ms timeout, a request 30001 ms old
		// expires, but one exactly 30000 ms old does not.
		return (System.currentTimeMillis() - ((Request2)entry).getTimestamp() > manager.getTimeoutMillis());
	}

}
