/*
 * Holds one orientation reading as a string in "v" and round-trips it through JSON, with
 * parseTimeline rebuilding a timeline in array order.
 */
package com.instabug.library.devicestate;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientationEntry extends DeviceStateEntry {

	private String value;

	public OrientationEntry(String value) {
		this.value = value;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return buildJson(value);
	}

	private static OrientationEntry fromJson(JSONObject json) throws JSONException {
		// Both "v" and "t" must be present; a missing one throws JSONException, which ends parsing
		// of the whole timeline.
		OrientationEntry entry = new OrientationEntry(json.getString("v"));
		entry.setTimestamp(json.getDouble("t"));

		return entry;
	}

	static Collection<DeviceStateEntry> parseTimeline(JSONArray timeline) throws JSONException {
		Collection<DeviceStateEntry> entries = new ConcurrentLinkedQueue<>();
		for (int i = 0; i < timeline.length(); ++i) {
			entries.add(OrientationEntry.fromJson(timeline.getJSONObject(i)));
		}

		return entries;
	}
}
