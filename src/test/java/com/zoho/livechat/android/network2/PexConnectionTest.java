/*
 * First, a connect to a port with no listener leaves the state DISCONNECTED. Once the push address
 * points at a local push server, connect gives CONNECTED, and the first line that server reads
 * carries the app key. Two join requests follow, one with failFast and one without. Each is
 * counted through latches, and the stored message row and the formpending flag are checked after
 * the send and after the failure.
 */
package com.zoho.livechat.android.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.network.messaging.protocol.request.Request2;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.PushServer;

/** The push connection and the visitor's join request over it. */
@RunWith(RobolectricTestRunner.class)
public class PexConnectionTest {

    /**
     * The push connection is one per process and stays connected once it is: a test that
     * connects it ends by dropping it (state and client), so that the next one connects anew.
     */
    public static void dropConnection() throws ReflectiveOperationException {
        // Each pair is a static field name and the value to set; null works as the target object
        // because both fields are static.
        for (Object[] field : new Object[][]{{"state", PexConnection.ConnectionState.DISCONNECTED}, {"client", null}}) {
            Field declared = PexConnection.class.getDeclaredField((String) field[0]);
            declared.setAccessible(true);
            declared.set(null, field[1]);
        }
    }

    @After
    public void end() throws ReflectiveOperationException {
        // Runs after every test, a failing one included, so a CONNECTED state never carries into
        // the next test.
        dropConnection();
    }

    @Test
    public void joinRequestGoesOutOverThePushConnectionAndTimesOut() throws Exception {
        SharedPreferences prefs = UiUtils.getPreferences();
        // The socket closes at the end of the try, so the push address saved inside it points at a
        // port nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            // formpending starts true so that its clearing after the failure can be seen;
            // "timeout" is saved as 1 with the visitor settings.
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
        // The first line the push server reads is JSON whose x-appkey equals the saved appkey.
        assertEquals("key1", new JSONObject(push.nextLine(5000)).getString("x-appkey"));

        MatrixCursor row = new MatrixCursor(new String[]{"CHATID", "CONVID", "VISITORID", "DISPLAYID", "STATUS", "QUESTION", "DEPTID",
                "DEPTNAME", "ATTENDER", "ATTENDER_NAME", "ATTENDER_EMAIL", "ATTENDER_IMAGE", "IS_BOT_ATTENDER", "ACKKEY", "LASTMSG",
                "LASTMSGTIME", "UNREADCOUNT", "SHOW_QUEUE", "QUEUEPOSITION", "QUEUESTARTTIME"});
        // ACKKEY "ack1" in this chat row must appear as ack_key in the join frame.
        row.addRow(new Object[]{"ch1", "c1", "vis1", null, 1, "Hello?", "d1", null, null, null, null, null, 0, "ack1", null, 0, 0, 0, 0, 0});
        row.moveToFirst();
        ChatBlock chat = new ChatBlock(row);
        ContentValues stored = new ContentValues();
        stored.put("MSGID", "m2");
        // Stored row m2 begins as NOTSENT, so a change to SENT or FAILURE can only come from the
        // second join.
        stored.put("STATUS", MessageContract.MessageStatus.NOTSENT.getValue());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MessageContract.MESSAGES, stored);
        // Each latch needs two calls, one per join, so both awaits below require both requests to
        // be sent and then both to fail.
        CountDownLatch sent = new CountDownLatch(2);
        CountDownLatch failed = new CountDownLatch(2);
        join(chat, "m1", true, sent, failed);
        assertEquals("m1", new JSONObject(push.nextLine(5000)).getJSONObject("d").getString("msgid"));
        // without failFast the results go to the stored message
        join(chat, "m2", false, sent, failed);
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        assertEquals(MessageContract.MessageStatus.SENT.getValue(), status(resolver));
        // Next frame is the second join. Its operation is a GET of addvist.wms under the screen
        // name, "h" holds the access key and the mobile flag, and "d" holds the visitor id and the
        // chat's ack key.
        JSONObject frame = new JSONObject(push.nextLine(5000));
        assertEquals("req.GET@LD:acme/addvist.wms", frame.getString("o"));
        assertEquals("acc1", frame.getJSONObject("h").getString("X-accesskey"));
        assertEquals("true", frame.getJSONObject("h").getString("X-PEX-MOBILE"));
        assertEquals("an1", frame.getJSONObject("d").getString("annonid"));
        assertEquals("ack1", frame.getJSONObject("d").getString("ack_key"));
        // the stand-in never answers: the request times out at the cleaner's next sweep
        assertTrue(failed.await(15, TimeUnit.SECONDS));
        assertFalse(prefs.getBoolean("formpending", true));
        assertEquals(MessageContract.MessageStatus.FAILURE.getValue(), status(resolver));
        push.close();
    }

    private static void join(ChatBlock chat, String msgId, boolean failFast, CountDownLatch sent, CountDownLatch failed) {
        // Only the message id differs between the two joins.
        ChatMessage message = new ChatMessage("c1", "ch1", "vis1", "Visitor", msgId, 0, 0, 1, "Hello?", 0, false, null, null, null);
        // Overrides both callbacks to count down the latches after the listener's own handling has
        // run, so the asserts see its effects.
        new VisitorConnectListener(chat, message, false, failFast) {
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
    }

    private static int status(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "MSGID=?", new String[]{"m2"}, null)) {
            cursor.moveToFirst();
            // Reads STATUS from the first row matching MSGID m2, the row inserted in the test.
            return cursor.getInt(cursor.getColumnIndex("STATUS"));
        }
    }
}
