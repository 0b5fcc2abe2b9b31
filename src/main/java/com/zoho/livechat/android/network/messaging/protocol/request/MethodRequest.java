/*
 * Request aimed at a host code and a path, sent with type code 3. Its operation key is built from
 * a prefix, an HTTP-style verb, the host and the path.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

import com.zoho.livechat.android.json.ActionCode;

import java.util.Hashtable;

public class MethodRequest extends Request2 {
	
	private String host;
	private String path;
	private String method = "GET";
	private String prefix = "req";

	private Hashtable attributes = new Hashtable();

	/**
	 * The host is reduced to its code here, so the ActionCode object itself is not kept.
	 */
	public MethodRequest(ActionCode host, String path, Object payload) {
		super(3, payload);
		this.host = host.getCode();
		this.path = path;
	}

	/**
	 * Replaces the default "GET". The verb is read when the request is serialized, so it must be
	 * set before sending.
	 */
	public void setMethod(String data) {
		method = data;
	}

	/**
	 * Example: host code "h", path "/x", default verb gives "req.GET@h:/x".
	 */
	protected String describe() {
		return prefix + "." + method + "@" + host + ":" + path;
	}

}
