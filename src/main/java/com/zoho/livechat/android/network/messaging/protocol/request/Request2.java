/*
 * Base container for outgoing requests and commands. Each instance gets a random UUID id, a type
 * code, its creation time and a payload. toMap builds the wire map that RequestManager turns into
 * JSON. It stores the id under "i", the subclass's describe() under "o" and the payload under "d".
 * It adds "h" and "c" only when those header tables are not empty.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

import com.zoho.livechat.android.network.messaging.protocol.exception.MessageException;
import com.zoho.livechat.android.network.messaging.protocol.request.uuid.UuidGenerator;

import java.util.Hashtable;

/*
 * Basic Data Container for Commands/Requests
 */
public abstract class Request2 {
	
	private int type = -1;
	/**
	 * 0 while new. RequestManager sets it to 1 once the request is written, and it refuses to send
	 * any request that is not in state 0.
	 */
	private int state = 0;
	private String id;
	/**
	 * Creation time in milliseconds, which TimeoutCleaner compares against the manager's timeout.
	 */
	private long timestamp;
	private Object payload;

	private Hashtable<String,String> headers;
	private Hashtable<String,String> extraHeaders;
	
	private RequestCallback listener;

	protected Request2(int type, Object payload) {
		this.id = UuidGenerator.generate();
		this.type = type;
		this.timestamp = System.currentTimeMillis();
		this.payload = payload;
		
		this.headers = new Hashtable<String,String>();
		this.extraHeaders = new Hashtable<String,String>();
	}

	/**
	 * Add header to payload. Overrides existing header with new value if exists.
	 * 
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value) throws MessageException {
		// A null name throws NullPointerException here. Because Hashtable rejects null, a null
		// value throws too.
		if (!name.startsWith("X-")) {
			throw new MessageException("Unable to add Header " + name + ", (Why? : Only X-* headers supported)");
		}
		// A repeated name overwrites the earlier value.
		headers.put(name, value);
	}

	protected long getTimestamp() {
		return this.timestamp;
	}

	protected RequestCallback getListener() {
		return this.listener;
	}

	protected String getId() {
		return this.id;
	}

	protected int getState() {
		return this.state;
	}


	protected void setState(int state2) {
		state = state2;
	}


	protected abstract String describe();

	@Override
	public String toString() {
		return "" + this.toMap();
	}


	/**
	 * Hashtable rejects null values, so a null payload or a null describe() result throws
	 * NullPointerException here.
	 */
	protected Hashtable toMap() {
		Hashtable request = new Hashtable();
		request.put("i", this.id);
		request.put("o", this.describe());
		// The "h" key is left out rather than sent as an empty table.
		if (!headers.isEmpty()) {
			request.put("h", headers);
		}
		request.put("d", payload);
		if (!extraHeaders.isEmpty()) {
			request.put("c", extraHeaders);
		}
		return request;
	}

	public void setListener(RequestCallback listener2) {
		listener = listener2;
	}

}
