/*
 * Runs each job as a thread against a local chat server started for every test. The server
 * address, screen name "acme" and a cached two-department channel are written to the shared
 * preferences first. Tests wait for the thread to end and then idle the main looper, so listener
 * calls and "receivelivechat" broadcasts made there are recorded before the asserts. Responses are
 * registered on the server by path, and the failing cases use paths with none.
 */
package com.zoho.livechat.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.Department;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.DepartmentListener;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ChatServer;

/** The chat server jobs: visitor form, department presence, transcript mail. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {

    /**
     * Cached channel with two offline departments; a presence reply should change only the
     * departments it names.
     */
    private static final String CHANNEL = "{\"departments\":[{\"id\":\"d1\",\"name\":\"Sales\",\"status\":\"offline\"},"
            + "{\"id\":\"d2\",\"name\":\"Support\",\"status\":\"offline\"}]}";

    private ChatServer server;
    private SharedPreferences prefs;
    /**
     * Intents caught on the "receivelivechat" local broadcast, in arrival order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ChatServer.start();
        prefs = UiUtils.getPreferences();
        prefs.edit().putString(ApiConfig.KEY_SERVER_URL, server.getUrl()).putString("screenname", "acme")
                .putString("android_channel", CHANNEL).commit();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("receivelivechat"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joining the thread alone would miss work the job left queued on the main looper, so the
     * looper is idled after the join.
     */
    private void finish(Thread task) throws InterruptedException {
        task.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean fetchForm(String visitorId, String form) throws Exception {
        // A null form registers no response, so the fetch finds no configuration.
        if (form != null) {
            server.put("/acme/fetchvisitorconfigurations.ls?avuid=" + visitorId + "&lsid=s1", "[{\"objString\":{\"form\":" + form + "}}]");
        }
        final boolean[] stored = {false};
        VisitorFormFetcher fetcher = new VisitorFormFetcher(visitorId, "s1");
        // The listener sets stored[0]; a one-element array lets the lambda write to it.
        fetcher.setFormListener(() -> stored[0] = true);
        fetcher.startIfReady();
        finish(fetcher);
        return stored[0];
    }

    @Test
    public void visitorFormIsStored() throws Exception {
        // A visitor_name field with a blank message is stored, formempty becomes false, and the
        // saved form data contains the app's own name question text.
        assertTrue(fetchForm("v1", "{\"form_type\":\"general\",\"msglist\":[{\"msg\":\" \",\"meta\":{\"field_name\":\"visitor_name\"}}]}"));
        assertFalse(prefs.getBoolean("formempty", true));
        assertTrue(prefs.getString("formdata", "").contains(RuntimeEnvironment.getApplication().getString(R.string.form_question_name)));

        assertTrue(fetchForm("v2", "{\"form_type\":\"conversation\",\"msglist\":[{\"msg\":\"Hi\"},{\"msg\":\"Bye\"}]}"));
        // For a conversation form, the last message "Bye" is kept under formconversationmessage.
        assertEquals("Bye", new JSONObject(prefs.getString("formconversationmessage", null)).getString("msg"));

        // An empty form object still calls the listener and sets formempty to true.
        assertTrue(fetchForm("v3", "{}"));
        assertTrue(prefs.getBoolean("formempty", false));
    }

    @Test
    public void visitorFormNotFoundStoresNothing() throws Exception {
        assertFalse(fetchForm("v9", null));
        // With no form found, the listener is not called and formempty is never written.
        assertFalse(prefs.contains("formempty"));
    }

    private void fetchPresence(String appId, DepartmentListener listener) throws InterruptedException {
        DepartmentStatusFetcher fetcher = new DepartmentStatusFetcher(appId);
        fetcher.setListener(listener);
        fetcher.start();
        finish(fetcher);
    }

    @Test
    public void presenceUpdatesCachedDepartments() throws Exception {
        // Only d2 is named, as available, so d1 must keep its cached offline status.
        server.put("/visitor/v2/acme/apps/app1/presence", "{\"data\":{\"departments\":[{\"id\":\"d2\",\"status\":\"available\"}]}}");
        fetchPresence("app1", null);
        // With one department available, embedstatus becomes true and an "appstatus" broadcast
        // goes out.
        assertTrue(prefs.getBoolean("embedstatus", false));
        JSONArray departments = new JSONObject(prefs.getString("android_channel", null)).getJSONArray("departments");
        assertEquals("offline", departments.getJSONObject(0).getString("status"));
        assertEquals("available", departments.getJSONObject(1).getString("status"));
        assertEquals("appstatus", broadcasts.get(0).getStringExtra("message"));
    }

    @Test
    public void presenceErrorGivesCachedDepartments() throws Exception {
        List<Department> received = new ArrayList<>();
        // No presence response is registered for app id "unknown". The listener still gets both
        // cached departments, a time is saved under DEPARTMENT_API_TIME, and nothing is broadcast.
        fetchPresence("unknown", received::addAll);
        assertEquals(2, received.size());
        assertTrue(prefs.contains("DEPARTMENT_API_TIME"));
        assertTrue(broadcasts.isEmpty());
    }

    private void mail(String conversationId) throws InterruptedException {
        // Two addresses are passed, and the server must receive both, in this order, under
        // to_address.
        ChatTranscriptEmailTask task = new ChatTranscriptEmailTask("ch1", conversationId, new ArrayList<>(Arrays.asList("a@x.com", "b@y.com")));
        task.start();
        finish(task);
    }

    @Test
    public void transcriptMailIsSent() throws Exception {
        String path = "/visitor/v2/acme/conversations/c1/mail";
        mail("c1");
        // Reads the body the server recorded for the mail path and checks the second address.
        assertEquals("b@y.com", new JSONObject(server.received(path).get(0)).getJSONArray("to_address").getString(1));
        Intent refresh = broadcasts.get(0);
        assertEquals("refreshchat", refresh.getStringExtra("message"));
        assertEquals("ch1", refresh.getStringExtra("chid"));
        assertTrue(refresh.getBooleanExtra("sentmail", false));
    }

    @Test
    public void transcriptMailConnectionRefused() throws Exception {
        // Binding a socket on port 0 and closing it leaves a local port with no listener, so the
        // mail request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs.edit().putString(ApiConfig.KEY_SERVER_URL, "http://127.0.0.1:" + closed.getLocalPort()).commit();
        }
        mail("c1");
        assertTrue(broadcasts.isEmpty());
        // A refused connection sends no broadcast; the ConnectException is logged under the
        // LiveChat tag.
        assertTrue(ShadowLog.getLogsForTag("LiveChat").stream().anyMatch(log -> log.throwable instanceof ConnectException));
    }
}
