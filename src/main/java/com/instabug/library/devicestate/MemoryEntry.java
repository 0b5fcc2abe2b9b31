/*
 * Holds one memory or storage reading, with an amount in "v" and an optional total, and
 * round-trips it through JSON; DeviceStateHistory uses it for both its memory and its storage
 * timelines.
 */
package com.instabug.library.devicestate;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryEntry extends DeviceStateEntry {

	private long value;

	private long total;

	public MemoryEntry(long value) {
		this.value = value;
	}

	public MemoryEntry(long value, long total) {
		this.value = value;
		this.total = total;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject jsonObject = buildJson(value);
		// A total of zero or less, including the default 0 left by the one-argument constructor,
		// is left out of the JSON.
		if (total > 0) {
			jsonObject.put("total", total);
		}
		return jsonObject;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	private static MemoryEntry fromJson(JSONObject json) throws JSONException {
		MemoryEntry entry = new MemoryEntry(json.getLong("v"));
		// "total" is optional when reading, so an absent key keeps it 0, while "v" and "t" are
		// required and throw JSONException if missing.
		if (json.has("total")) {
			entry.setTotal(json.getLong("total"));
		}
		entry.setTimestamp(json.getDouble("t"));

		return entry;
	}

	static Collection<DeviceStateEntry> parseTimeline(JSONArray timeline) throws JSONException {
		Collection<DeviceStateEntry> entries = new ConcurrentLinkedQueue<>();
		for (int i = 0; i < timeline.length(); ++i) {
			entries.add(MemoryEntry.fromJson(timeline.getJSONObject(i)));
		}

		return entries;
	}
}
