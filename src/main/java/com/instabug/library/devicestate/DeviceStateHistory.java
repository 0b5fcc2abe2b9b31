/*
 * Collects five timelines of device readings (battery, connectivity, orientation, memory and
 * storage) plus total storage, in thread-safe queues fed by the add methods. toJson stamps each
 * timeline with evenly spaced times before serializing it, fromJson rebuilds a history from that
 * format, and trimmedCopy caps each timeline to its most recent readings. The caps trimmedCopy
 * uses, 30 and 120, are the same numbers toJson passes as readings per minute.
 */
package com.instabug.library.devicestate;

import com.instabug.library.util.DeviceStateProvider;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateHistory implements Serializable {

	private Collection<DeviceStateEntry> batteryTimeline;
	private Collection<DeviceStateEntry> connectivityTimeline;
	private Collection<DeviceStateEntry> memoryTimeline;
	private Collection<DeviceStateEntry> storageTimeline;
	private Collection<DeviceStateEntry> orientationTimeline;

	private long totalStorage;

	public DeviceStateHistory() {
		batteryTimeline = new ConcurrentLinkedQueue<>();
		connectivityTimeline = new ConcurrentLinkedQueue<>();
		memoryTimeline = new ConcurrentLinkedQueue<>();
		storageTimeline = new ConcurrentLinkedQueue<>();
		orientationTimeline = new ConcurrentLinkedQueue<>();
		// Read from the device at construction; fromJson and trimmedCopy overwrite it.
		totalStorage = DeviceStateProvider.getTotalStorage();
	}

	public static DeviceStateHistory fromJson(JSONObject json) {
		DeviceStateHistory o = new DeviceStateHistory();

		try {
			// Timelines are parsed in this order. The first missing key or bad entry stops the
			// rest, which keep the empty queues and the device total storage from the constructor,
			// and the partly filled history is still returned.
			o.batteryTimeline = BatteryEntry.parseTimeline(json.getJSONObject("battery").getJSONArray("timeline"));
			o.connectivityTimeline = ConnectivityEntry.parseTimeline(json.getJSONObject("connectivity").getJSONArray("timeline"));
			o.orientationTimeline = OrientationEntry.parseTimeline(json.getJSONObject("orientation").getJSONArray("timeline"));
			o.memoryTimeline = MemoryEntry.parseTimeline(json.getJSONObject("memory").getJSONArray("timeline"));
			// Storage readings share the MemoryEntry format with memory readings.
			o.storageTimeline = MemoryEntry.parseTimeline(json.getJSONObject("storage").getJSONArray("timeline"));
			o.totalStorage = json.getJSONObject("storage").getLong("total");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return o;
	}


	// Trims the given collection in place to its last maxLength entries and returns a new queue holding them.
	static ConcurrentLinkedQueue<DeviceStateEntry> keepLast(Collection<DeviceStateEntry> oldList, int maxLength) {
		ConcurrentLinkedQueue<DeviceStateEntry> newList = new ConcurrentLinkedQueue<>();
		ConcurrentLinkedQueue<DeviceStateEntry> workList;
		if (oldList instanceof ConcurrentLinkedQueue) {
			workList = (ConcurrentLinkedQueue<DeviceStateEntry>) oldList;
		} else {
			workList = new ConcurrentLinkedQueue<>(oldList);
		}

		// Example with maxLength 30: 20 entries are copied as they are and workList is left alone.
		// With 35 entries, the 5 oldest are polled off, the remaining 30 move into newList in
		// order, and workList is refilled with those same 30, so both queues end up holding the
		// same entries.
		if (workList.size() < maxLength) {
			newList.addAll(workList);
		} else {
			while (workList.size() > maxLength) {
				workList.poll();
			}
			// After the trim, workList holds maxLength entries, so this loop drains it; poll
			// returns null on an empty queue, which ends the loop early.
			for (int index = maxLength - 1; index >= 0; --index) {
				DeviceStateEntry entry = workList.poll();
				if (entry == null) {
					break;
				}
				newList.add(entry);
			}
			workList.clear();
			workList.addAll(newList);
		}

		return newList;
	}

	private JSONObject timelineToJson(Collection<DeviceStateEntry> timeline) throws JSONException {
		JSONObject s = new JSONObject();
		s.put("timeline", DeviceStateEntry.toJsonArray(timeline));
		return s;
	}

	// Gives the i-th entry the time i / numOfReadingPerMinute minutes, in seconds rounded to two decimals.
	public static void assignTimestamps(Collection<DeviceStateEntry> timeline, float numOfReadingPerMinute) {
		ConcurrentLinkedQueue<DeviceStateEntry> newTimeline;
		if (timeline instanceof ConcurrentLinkedQueue) {
			newTimeline = (ConcurrentLinkedQueue<DeviceStateEntry>) timeline;
		} else {
			newTimeline = new ConcurrentLinkedQueue<>(timeline);
		}

		// Kept entries are buffered in a separate list because timeline is cleared below and may
		// be the very queue being iterated.
		Collection<DeviceStateEntry> vl = new LinkedList<>();

		int i = 0;
		for (DeviceStateEntry o : newTimeline) {
			// Example at 30 readings per minute: i = 7 gives 7/30 of 60000 ms = 14000 ms, which
			// rounds to 1400 hundredths and becomes 14.0 seconds. At 120 per minute, i = 1 gives
			// 500 ms and 0.5 seconds.
			long v = (long) ((i / numOfReadingPerMinute) * 60000);
			double d = (double) Math.round(v / 10.0);
			double timestamp = d / (double) 100;
			// A null entry is dropped but still advances i, which leaves a gap in the times.
			if (o != null) {
				o.setTimestamp(timestamp);
				vl.add(o);
			}
			++i;
		}

		timeline.clear();
		timeline.addAll(vl);
	}

	public long getTotalStorage() {
		return totalStorage;
	}

	public void addBatteryEntry(float batteryLevel, boolean plugged) {
		batteryTimeline.add(new BatteryEntry(batteryLevel, plugged));
	}

	public void addConnectivityEntry(ConnectivityEntry cs) {
		connectivityTimeline.add(cs);
	}

	public void addMemoryEntry(MemoryEntry me) {
		memoryTimeline.add(me);
	}

	public void addOrientationEntry(OrientationEntry oe) {
		orientationTimeline.add(oe);
	}

	public JSONObject toJson() {
		// Any timestamps already present, including ones read by fromJson, are overwritten by
		// these evenly spaced times.
		assignTimestamps(batteryTimeline, 30);
		assignTimestamps(connectivityTimeline, 30);
		assignTimestamps(orientationTimeline, 30);
		assignTimestamps(memoryTimeline, 120);
		assignTimestamps(storageTimeline, 120);

		JSONObject json = new JSONObject();
		try {
			json.put("version", 1)
					.put("platform", "Android")
					.put("battery", timelineToJson(batteryTimeline))
					.put("orientation", timelineToJson(orientationTimeline))
					.put("battery", timelineToJson(batteryTimeline))
					.put("connectivity", timelineToJson(connectivityTimeline))
					.put("memory", timelineToJson(memoryTimeline))
					.put("storage", timelineToJson(storageTimeline).put("total", getTotalStorage()));
		} catch (JSONException e) {
			// On a JSONException the keys added so far are kept and the partial object is
			// returned.
			e.printStackTrace();
		}

		return json;
	}

	public void addStorageEntry(MemoryEntry me) {
		storageTimeline.add(me);
	}

	public DeviceStateHistory trimmedCopy() {
		DeviceStateHistory newCopy = new DeviceStateHistory();

		// Every timeline here is a ConcurrentLinkedQueue, so keepLast trims this history's own
		// timelines in place as well as filling the copy.
		Collection<DeviceStateEntry> newTimeline = keepLast(batteryTimeline, 30);
		newCopy.batteryTimeline = newTimeline;

		newTimeline = keepLast(connectivityTimeline, 30);
		newCopy.connectivityTimeline = newTimeline;

		newTimeline = keepLast(orientationTimeline, 30);
		newCopy.orientationTimeline = newTimeline;

		newTimeline = keepLast(memoryTimeline, 120);
		newCopy.memoryTimeline = newTimeline;

		newTimeline = keepLast(storageTimeline, 120);
		newCopy.storageTimeline = newTimeline;

		newCopy.totalStorage = totalStorage;

		return newCopy;
	}
}
