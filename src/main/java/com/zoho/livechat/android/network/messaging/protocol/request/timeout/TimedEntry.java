package com.zoho.livechat.android.network.messaging.protocol.request.timeout;

import java.util.Hashtable;

/*
 * Named entry with a priority and custom attributes
 */
public class TimedEntry {
	
	private int priority;
	private Hashtable attributes;
	private String name;

	/**
	 * Starts with an empty attribute table. The name may be null, as HeartbeatTimer passes.
	 */
	public TimedEntry(String name, int priority) {
		this.attributes = new Hashtable();
		this.name = name;
		this.priority = priority;
	}
	
}
