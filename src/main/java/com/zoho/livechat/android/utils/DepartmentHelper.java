package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.session.UiUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the departments of the cached "android_channel" preference ({"departments":[{id, name,
 * status, ...}]}).
 */
public class DepartmentHelper {

    /**
     * The cached departments, with onlyFree only those free to chat, with a department id only that
     * one; empty when none are cached.
     */
    public static ArrayList<Agent> getDepartments(boolean onlyFree, String departmentId) {
        ArrayList<Agent> departments = new ArrayList<>();
        String channel = UiUtils.getPreferences().getString("android_channel", null);
        if (channel != null) {
            // The preference must hold a JSON object with a "departments" array; any other shape
            // throws a ClassCastException or NullPointerException here.
            for (Object item : (ArrayList) ((Hashtable) JsonConverter.parse(channel)).get("departments")) {
                Agent department = new Agent((Hashtable) item);
                // Both filters are optional: false and null each let every department through.
                if ((!onlyFree || department.isFree()) && (departmentId == null || departmentId.equals(department.getId()))) {
                    departments.add(department);
                }
            }
        }
        return departments;
    }
}
