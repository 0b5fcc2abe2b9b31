package com.zoho.livechat.android.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.MatrixCursor;

import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.network.messaging.protocol.request.Request2;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.PushServer;

/** The push connection and the visitor's join request over it. */
@RunWith(RobolectricTestRunner.class)
public class PexConnectionTest {

    @Test
    public void joinRequestGoesOutOverThePushConnectionAndTimesOut() throws Exception {
        SharedPreferences prefs = UiUtils.getPreferences();
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs.edit().putString(ApiConfig.KEY_PUSH_URL, "127.0.0.1:" + closed.getLocalPort()).putString("annonid", "an1").putString("visitorname", "Ann")
                    .putString("appkey", "key1").putString("accesskey", "acc1").putString("screenname", "acme")
                    .putLong("timeout", 1).putBoolean("formpending", true).commit();
        }
        PexConnection.connect();
        assertEquals(PexConnection.ConnectionState.DISCONNECTED, PexConnection.getState());

        PushServer push = new PushServer();
        prefs.edit().putString(ApiConfig.KEY_PUSH_URL, push.getAddress()).commit();
        PexConnection.connect();
        assertEquals(PexConnection.ConnectionState.CONNECTED, PexConnection.getState());
        assertEquals("key1", new JSONObject(push.nextLine(5000)).getString("x-appkey"));

        MatrixCursor row = new MatrixCursor(new String[]{"CHATID", "CONVID", "VISITORID", "DISPLAYID", "STATUS", "QUESTION", "DEPTID",
                "DEPTNAME", "ATTENDER", "ATTENDER_NAME", "ATTENDER_EMAIL", "ATTENDER_IMAGE", "IS_BOT_ATTENDER", "ACKKEY", "LASTMSG",
                "LASTMSGTIME", "UNREADCOUNT", "SHOW_QUEUE", "QUEUEPOSITION", "QUEUESTARTTIME"});
        row.addRow(new Object[]{"ch1", "c1", "vis1", null, 1, "Hello?", "d1", null, null, null, null, null, 0, "ack1", null, 0, 0, 0, 0, 0});
        row.moveToFirst();
        ChatMessage message = new ChatMessage("c1", "ch1", "vis1", "Visitor", "m1", 0, 0, 1, "Hello?", 0, false, null, null, null);
        CountDownLatch sent = new CountDownLatch(1);
        CountDownLatch failed = new CountDownLatch(1);
        new VisitorConnectListener(new ChatBlock(row), message, false, true) {
            @Override
            public void onSent(Request2 request) {
                super.onSent(request);
                sent.countDown();
            }

            @Override
            public void onFailed(Request2 request) {
                super.onFailed(request);
                failed.countDown();
            }
        }.connectVisitor();

        assertTrue(sent.await(5, TimeUnit.SECONDS));
        JSONObject frame = new JSONObject(push.nextLine(5000));
        assertEquals("req.GET@LD:acme/addvist.wms", frame.getString("o"));
        assertEquals("acc1", frame.getJSONObject("h").getString("X-accesskey"));
        assertEquals("true", frame.getJSONObject("h").getString("X-PEX-MOBILE"));
        assertEquals("an1", frame.getJSONObject("d").getString("annonid"));
        assertEquals("ack1", frame.getJSONObject("d").getString("ack_key"));
        // the stand-in never answers: the request times out at the cleaner's next sweep
        assertTrue(failed.await(15, TimeUnit.SECONDS));
        assertFalse(prefs.getBoolean("formpending", true));
        push.close();
    }
}
