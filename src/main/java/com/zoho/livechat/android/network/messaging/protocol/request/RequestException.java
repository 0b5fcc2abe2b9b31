/*
 * Throwable that carries a numeric code and its own message. RequestManager uses it to reject a
 * send.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

/*
 * Internal Exception for controlled error
 */
@SuppressWarnings("serial")
public class RequestException extends Throwable {
	
	private int code;
	private String message;
	
	public RequestException(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Returns the stored field, because no message is passed to the Throwable superclass.
	 */
	public String getMessage() {
		return this.message;
	}
	
}
