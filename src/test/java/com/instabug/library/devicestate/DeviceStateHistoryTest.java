/*
 * Robolectric tests of DeviceStateHistory. One builds a history with every kind of entry,
 * serialises it, restores it and compares the two; the other adds 130 entries and checks how
 * trimmedCopy caps the battery and memory timelines.
 */
package com.instabug.library.devicestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateHistoryTest {

    @Test
    public void capturesConnectivityAndRoundTripsThroughJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The shadowed active network reports WiFi transport, which captureCurrent turns into the
        // "WiFi" value checked below.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        DeviceStateHistory history = new DeviceStateHistory();
        history.addBatteryEntry(0.5f, true);
        history.addConnectivityEntry(ConnectivityEntry.captureCurrent(context));
        history.addConnectivityEntry(new ConnectivityEntry()); // a network of no known type
        history.addOrientationEntry(new OrientationEntry("portrait"));
        history.addOrientationEntry(new OrientationEntry("landscape"));
        history.addMemoryEntry(new MemoryEntry(10, 100));
        history.addStorageEntry(new MemoryEntry(7));
        JSONObject json = history.toJson();

        // Parsed again from its string, so the edit below leaves json untouched.
        JSONObject stored = new JSONObject(json.toString());
        stored.getJSONObject("storage").put("total", 12345L); // written on another device
        // fromJson has to keep the total written on the other device, as the check below shows.
        JSONObject again = DeviceStateHistory.fromJson(stored).toJson();

        assertEquals("WiFi", json.getJSONObject("connectivity").getJSONArray("timeline").getJSONObject(0).getString("v"));
        // The entry with no known network type is written without a "v" key.
        assertFalse(json.getJSONObject("connectivity").getJSONArray("timeline").getJSONObject(1).has("v"));
        assertEquals(2.0, json.getJSONObject("orientation").getJSONArray("timeline").getJSONObject(1).getDouble("t"), 0);
        assertEquals(12345L, again.getJSONObject("storage").getLong("total"));
        // With the total removed everywhere, the rest of the restored history has to serialise
        // exactly like the original.
        stored.getJSONObject("storage").remove("total");
        again.getJSONObject("storage").remove("total");
        json.getJSONObject("storage").remove("total");
        assertEquals(json.toString(), again.toString());
    }

    @Test
    public void trimmedCopyKeepsTheLastEntriesUpToEachCap() throws Exception {
        DeviceStateHistory history = new DeviceStateHistory();
        // Entry values run from 0 to 129, so the first value left after trimming shows how many
        // entries were dropped.
        for (int i = 0; i < 130; i++) {
            history.addBatteryEntry(i, false);
            history.addMemoryEntry(new MemoryEntry(i));
        }
        JSONObject copy = history.trimmedCopy().toJson();
        JSONArray battery = copy.getJSONObject("battery").getJSONArray("timeline");
        JSONArray memory = copy.getJSONObject("memory").getJSONArray("timeline");

        // Battery keeps the last 30 entries (values 100 to 129), and memory the last 120 (from 10
        // on).
        assertEquals(30, battery.length());
        assertEquals(100.0, battery.getJSONObject(0).getDouble("v"), 0);
        assertEquals(120, memory.length());
        assertEquals(10L, memory.getJSONObject(0).getLong("v"));
        assertEquals(0.5, memory.getJSONObject(1).getDouble("t"), 0);
        // The original history's battery timeline also holds 30 entries.
        assertEquals(30, history.toJson().getJSONObject("battery").getJSONArray("timeline").length());
    }
}
