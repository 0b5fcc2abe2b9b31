/*
 * Callback that RequestManager notifies when a request is sent or fails.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

public interface RequestCallback {
	
	/**
	 * Called just before the request is written to the transport.
	 */
	public void onSent(Request2 request);

	/**
	 * Called when a send is rejected or when the request expires.
	 */
	public void onFailed(Request2 request);

}
