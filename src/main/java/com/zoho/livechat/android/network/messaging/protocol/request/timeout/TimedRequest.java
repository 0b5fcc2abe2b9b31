/*
 * Entry named by a request id, with a fixed priority of 5.
 */
package com.zoho.livechat.android.network.messaging.protocol.request.timeout;

public class TimedRequest extends TimedEntry {
	
	public TimedRequest(String rid) {
		super(rid, 5);
	}
	
}
