package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.Department;

import java.util.ArrayList;

/**
 * Receives the departments after their presence was fetched.
 */
public interface DepartmentListener {

    /**
     * Gets the full list in one call rather than one department at a time.
     */
    void onSuccess(ArrayList<Department> departments);
}
