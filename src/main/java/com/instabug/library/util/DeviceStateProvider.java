/*
 * Static readers of storage size, WiFi network name and carrier name, each asking the Android
 * system afresh on every call.
 */
package com.instabug.library.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

/**
 * Reads device facts for the device-state timelines.
 */
public class DeviceStateProvider {

    /**
     * Size of the data partition in bytes.
     */
    public static long getTotalStorage() {
        // StatFs reports the total block count times the block size for the partition that holds
        // the data directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    @SuppressWarnings("deprecation")
    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns null when no WiFi service is available.
        return wifiManager != null ? wifiManager.getConnectionInfo().getSSID() : null;
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the telephony service is unavailable.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }
}
