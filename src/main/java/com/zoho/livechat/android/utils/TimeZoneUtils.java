package com.zoho.livechat.android.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The device's time zones as maps: "id" (e.g. "Asia/Kolkata"), "name" (its display name) and
 * "gmt" (its offset now, e.g. "GMT+05:30").
 */
public class TimeZoneUtils {

    /**
     * Every zone, or those whose id, name or offset contains the filter (lower case); null or empty
     * gives all.
     */
    public static ArrayList<Map<String, Object>> getTimeZones(String filter) {
        ArrayList<Map<String, Object>> zones = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            Map<String, Object> zone = toMap(TimeZone.getTimeZone(id));
            // Only this text is lower-cased, never the filter, so a filter with any upper-case
            // letter matches nothing. An empty filter matches every zone.
            String text = (id + " " + zone.get("name") + " " + zone.get("gmt")).toLowerCase(Locale.ROOT);
            if (filter == null || text.contains(filter)) {
                zones.add(zone);
            }
        }
        return zones;
    }

    /**
     * Index of the zone with this id in the list, or 0 if it is not there.
     */
    public static int getPosition(ArrayList<Map<String, Object>> zones, String tzId) {
        for (int i = 0; i < zones.size(); i++) {
            // tzId must not be null, since equals is called on it.
            if (tzId.equals(zones.get(i).get("id"))) {
                return i;
            }
        }
        // A missing id gives the same 0 as a match on the first zone.
        return 0;
    }

    public static Map<String, Object> getCurrentTimeZone() {
        return toMap(TimeZone.getDefault());
    }

    private static Map<String, Object> toMap(TimeZone zone) {
        // The offset includes daylight saving in force right now and truncates to whole minutes,
        // e.g. 19800000 ms gives 330 minutes, "GMT+05:30".
        int minutes = zone.getOffset(new Date().getTime()) / 60000;
        Map<String, Object> map = new Hashtable<>();
        map.put("id", zone.getID());
        map.put("name", zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.LONG));
        // Sign and magnitude are split so that -210 minutes prints "GMT-03:30" rather than a minus
        // on both parts.
        map.put("gmt", String.format(Locale.ROOT, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        return map;
    }
}
