/*
 * Records what kind of network the device is on and, on older platforms, its name, and round-trips
 * that through JSON. captureCurrent is the entry point. With no Context or no ConnectivityManager
 * it reports "no_connection". On Android Q and later it reads the active network's capabilities,
 * and on earlier versions it uses the deprecated NetworkInfo API, which can also supply the WiFi
 * SSID or carrier name. fromJson and parseTimeline rebuild entries from a stored timeline.
 */
package com.instabug.library.devicestate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.instabug.library.util.DeviceStateProvider;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityEntry extends DeviceStateEntry {

    private String type;
    private String name;

    @Nullable
    private static ConnectivityManager getConnectivityManager(@Nullable Context context) {
        if (context == null) {
            return null;
        }

        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @RequiresApi(api = VERSION_CODES.M)
    private static NetworkCapabilities getActiveCapabilities(@Nullable ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }

        // A null result here is turned into "no_connection" by fillFromCapabilities.
        return cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    @SuppressWarnings("deprecation")
    private static ConnectivityEntry fillFromLegacyNetworkInfo(
            @NonNull Context context,
            @NonNull ConnectivityManager cm,
            @NonNull ConnectivityEntry entry
    ) {

        // Only the WiFi and mobile types set fields; any other active type leaves type and name
        // null, so toJson writes neither "v" nor "name".
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                entry.setType("WiFi");
                entry.setName(DeviceStateProvider.getWifiSSID(context));
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // On mobile the name is the carrier, and the type is the subtype name reported by
                // NetworkInfo rather than a fixed label.
                entry.setName(DeviceStateProvider.getCarrier(context));
                entry.setType(networkInfo.getSubtypeName());
            }
        } else {
            entry.setType("no_connection");
        }

        return entry;
    }

    @RequiresApi(api = VERSION_CODES.M)
    private static ConnectivityEntry fillFromCapabilities(
            @Nullable NetworkCapabilities capabilities,
            @NonNull ConnectivityEntry entry) {

        if (capabilities == null) {
            entry.setType("no_connection");
            return entry;
        }

        // Cellular is tested before WiFi, so a network reporting both transports is recorded as
        // "Cellular"; this path never sets a name.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            entry.setType("Cellular");
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            entry.setType("WiFi");
        } else {
            entry.setType("no_connection");
        }

        return entry;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = buildJson(type);

        // name is written only when set, and on capture that happens only on the legacy
        // NetworkInfo path.
        if (name != null) {
            jsonObject.put("name", name);
        }

        return jsonObject;
    }

    /**
     * "v" and "name" are optional and stay null when absent; a null type is written without "v".
     */
    private static ConnectivityEntry fromJson(JSONObject json) throws JSONException {
        ConnectivityEntry entry = new ConnectivityEntry();
        // "t" is required here, unlike "v" and "name"; a missing one throws JSONException and ends
        // parseTimeline.
        entry.setTimestamp(json.getDouble("t"));
        entry.setType(json.optString("v", null));

        if (json.has("name")) {
            entry.setName(json.getString("name"));
        }

        return entry;
    }

    static Collection<DeviceStateEntry> parseTimeline(JSONArray timeline) throws JSONException {
        Collection<DeviceStateEntry> entries = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < timeline.length(); ++i) {
            entries.add(ConnectivityEntry.fromJson(timeline.getJSONObject(i)));
        }

        return entries;
    }

    public ConnectivityEntry() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The returned entry has no timestamp of its own, so it stays 0 until setTimestamp or
     * DeviceStateHistory.assignTimestamps sets it.
     */
    @NonNull
    public static ConnectivityEntry captureCurrent(@Nullable Context context) {

        ConnectivityEntry entry = new ConnectivityEntry();
        if (context == null) {
            entry.setType("no_connection");
            return entry;
        }

        ConnectivityManager cm = getConnectivityManager(context);
        if (cm != null) {
            // Q and later take the capabilities path, which yields only a type; every earlier
            // version takes the NetworkInfo path, which can add a name.
            if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                NetworkCapabilities capabilities = getActiveCapabilities(cm);
                return fillFromCapabilities(capabilities, entry);
            } else {
                return ConnectivityEntry.fillFromLegacyNetworkInfo(context, cm, entry);
            }

        } else {
            entry.setType("no_connection");
        }

        return entry;
    }
}
