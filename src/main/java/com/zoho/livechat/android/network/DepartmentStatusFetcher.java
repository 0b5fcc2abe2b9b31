/*
 * Fetches live department presence for one app on a background thread and folds it into the cached
 * channel settings. A 200 response to a GET on the presence endpoint has each department's status
 * copied onto the matching entry of the departments list stored as JSON under android_channel. It
 * also sets embedstatus when any department is available, saves both and broadcasts an appstatus
 * message on receivelivechat. On any HTTP response, 200 or not, a listener set before start
 * receives the departments rebuilt by DepartmentHelper and the fetch time is stored; exceptions
 * are only logged.
 */
package com.zoho.livechat.android.network;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.Department;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.listeners.DepartmentListener;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.DepartmentHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each instance does one fetch: Thread.start may be called only once, so a new fetcher is needed
 * for every refresh.
 */
public class DepartmentStatusFetcher extends Thread {

    private String appId;
    /**
     * Set by the caller; with null no callback fires and DEPARTMENT_API_TIME is not written.
     */
    private DepartmentListener listener = null;

    public DepartmentStatusFetcher(String appId) {
        // appId becomes the apps path segment of the presence URL.
        this.appId = appId;
    }

    public void setListener(DepartmentListener listener) {
        // Call before start so that run sees the listener; run reads the field in both response
        // branches.
        this.listener = listener;
    }

    @Override
    public void run() {
        InputStream iStream = null;
        try {
            // With screen name s1 and appId a1 this gives the base URL followed by
            // /visitor/v2/s1/apps/a1/presence.
            String data_url = ApiConfig.getBaseUrl()+String.format("/visitor/v2/%1$s/apps/%2$s/presence",ChatUtils.getScreenName(),appId);
            URL url = new URL(data_url);

            HttpURLConnection huc = (HttpURLConnection) (url.openConnection());
            huc = ChatUtils.configureConnection(huc);
            // Set after configureConnection, so these 30 second timeouts replace any timeouts that
            // call applied.
            huc.setConnectTimeout(30 * 1000);
            huc.setReadTimeout(30 * 1000);
            huc.setInstanceFollowRedirects(true);
            huc.setRequestMethod("GET");
            // getResponseCode sends the request; only exactly 200 is treated as success, so any
            // other code, including other 2xx codes, takes the else branch.
            int resp_Code = huc.getResponseCode();
            if (resp_Code == 200) {
                BufferedReader bReader = null;
                String response;
                StringBuilder sb = new StringBuilder();
                iStream = huc.getInputStream();
                bReader = new BufferedReader(new InputStreamReader(iStream));
                // readLine drops line breaks, so the JSON body is joined into one string with no
                // newlines.
                while ((response = bReader.readLine()) != null) {
                    sb.append(response);
                }

                Hashtable hash_branding_agents;
                SharedPreferences pref = UiUtils.getPreferences();
                String android_channel_string = null;
                Hashtable department_hashtable = new Hashtable();
                ArrayList branding_deparments = new ArrayList();
                if(pref!=null) {
                    android_channel_string = pref.getString("android_channel", null);
                    if (android_channel_string != null) {
                        department_hashtable = (Hashtable) JsonConverter.parse(android_channel_string);
                        if (department_hashtable != null)
                            branding_deparments = (ArrayList) department_hashtable.get("departments");
                    }
                }

                ArrayList department_status_api_arrayList = null;
                Hashtable returnHash = (Hashtable) JsonConverter.parse(sb.toString());
                boolean isDepatmentAvailable = false;
                // copy the live status of each department into the cached channel data
                if(returnHash!=null && returnHash.containsKey("data")) {
                    // The expected body is shaped like
                    // {"data":{"departments":[{"id":..,"status":..}]}}.
                    hash_branding_agents = (Hashtable) returnHash.get("data");
                    if (hash_branding_agents.containsKey("departments")) {
                        department_status_api_arrayList = (ArrayList) hash_branding_agents.get("departments");
                        if(department_status_api_arrayList != null) {
                            for (int j = 0; j < department_status_api_arrayList.size(); j++) {
                                Hashtable department_agent_hashtable = (Hashtable) department_status_api_arrayList.get(j);
                                // Entries without a status key are skipped entirely, so they
                                // neither update the cache nor count toward availability.
                                if(department_agent_hashtable.containsKey("status")) {
                                    String departmentStatus = ChatUtils.toStringValue(department_agent_hashtable.get("status"));
                                    // A single available department anywhere in the response sets
                                    // the flag, even one absent from the cache; for example,
                                    // statuses busy and AVAILABLE give embedstatus true.
                                    if(departmentStatus.equalsIgnoreCase("available"))
                                        isDepatmentAvailable = true;
                                    String departmentId = ChatUtils.toStringValue(department_agent_hashtable.get("id"));
                                    for (int i = 0; i < branding_deparments.size(); i++) {
                                        Hashtable department_branding_hash_original = (Hashtable) branding_deparments.get(i);
                                        String id = ChatUtils.toStringValue(department_branding_hash_original.get("id"));
                                        // Ids match case-insensitively, and the break means only
                                        // the first cached entry with that id gets the new status.
                                        if (departmentId.equalsIgnoreCase(id)) {
                                            department_branding_hash_original.put("status", departmentStatus);
                                            branding_deparments.set(i, department_branding_hash_original);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Puts the updated list back, which matters when department_hashtable was freshly
                // created because no cache existed.
                department_hashtable.put("departments", branding_deparments);
                if(pref!=null) {
                    SharedPreferences.Editor e = pref.edit();
                    e.putBoolean("embedstatus", isDepatmentAvailable);
                    e.putString("android_channel", JsonConverter.toJsonString(department_hashtable));
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads through the same preferences see the merged
                    // channel.
                    e.apply();
                }

                if(listener!=null) {
                    ArrayList<Department> departments = new ArrayList<Department>();
                    // The callback list comes from DepartmentHelper, not from this response; a
                    // null or empty result yields an empty list, and each Agent's id, name and
                    // isFree map onto a Department.
                    ArrayList<Agent> agents = DepartmentHelper.getDepartments(false, null);
                    if (agents != null && agents.size() > 0) {
                        for (int i = 0; i < agents.size(); i++) {
                            Agent department_object = agents.get(i);
                            Department department = new Department(department_object.getId(), department_object.getName(), department_object.isFree());
                            departments.add(department);
                        }
                    }
                    if(pref!=null) {
                        SharedPreferences.Editor e = pref.edit();
                        e.putLong("DEPARTMENT_API_TIME", SessionManager.getCurrentTime());
                        e.apply();
                    }
                    listener.onSuccess(departments);
                }

                // Sent only after a 200 response, whether or not a listener is set, and after the
                // preferences above were updated.
                Intent in = new Intent("receivelivechat");
                in.putExtra("message", "appstatus");
                LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(in);
            }else {
                // On a non-200 code nothing is merged and no broadcast is sent, yet the listener
                // still gets onSuccess with the cached departments and the fetch time is stamped.
                if(listener!=null) {
                    ArrayList<Department> departments = new ArrayList<Department>();
                    ArrayList<Agent> agents = DepartmentHelper.getDepartments(false, null);
                    if (agents != null && agents.size() > 0) {
                        for (int i = 0; i < agents.size(); i++) {
                            Agent department_object = agents.get(i);
                            Department department = new Department(department_object.getId(), department_object.getName(), department_object.isFree());
                            departments.add(department);
                        }
                    }
                    SharedPreferences pref = UiUtils.getPreferences();
                    if(pref!=null) {
                        SharedPreferences.Editor e = pref.edit();
                        e.putLong("DEPARTMENT_API_TIME", SessionManager.getCurrentTime());
                        e.apply();
                    }
                    listener.onSuccess(departments);
                }
            }

        } catch (Exception e) {
            // Network, parse and cast failures end here; the listener is not called for them.
            ChatUtils.logException(e);
        }finally {
            // iStream is only opened on the 200 path, so this close applies only there.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
            }
        }
    }
}
