/*
 * Drives ChatActivity with Robolectric against a local ChatServer. Before each test, startChat
 * points the server URL and screen name preferences at it and stores chat c1. Tests then add
 * messages through the ContentResolver, open the screen directly or from the home screen's
 * conversation list, lay the window out and inspect rows, visible texts, stored message status and
 * the bodies the server received. After each test, close joins the message-sending threads before
 * closing every opened controller, and only then is the server stopped.
 */
package com.zoho.livechat.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.network.SendMessageTask;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.viewholders.BaseMessageHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * This is the path the server records message posts under for conversation conv1. The "acme"
     * part matches the screen name preference that startChat writes.
     */
    private static final String MESSAGES = "/visitor/v2/acme/conversations/conv1/messages";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Every controller opened through open or openFromHome is kept here so the teardown can close
     * it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        // The extra pair becomes an ATTENDER_NAME column on chat c1's row.
        server = startChat("ATTENDER_NAME", "Ann");
    }

    @After
    public void stopServer() throws InterruptedException {
        close(opened.toArray(new ActivityController<?>[0]));
        // The server stops only after the sending threads have been joined, so no send still in
        // flight loses its server.
        server.stop();
    }

    /**
     * Ends what a test started, so that none of it reaches into the next test: the answers being
     * sent (their status writes and "refreshchat" broadcasts), then the screens (their receivers).
     */
    public static void close(ActivityController<?>... opened) throws InterruptedException {
        // Only threads that are SendMessageTask instances are joined. The join has no timeout, so
        // a send that never finishes blocks the teardown.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SendMessageTask) {
                thread.join();
            }
        }
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
    }

    /**
     * Starts the chat server stand-in, points the app at it and stores chat "c1" (conversation
     * "conv1" of visitor "v1", open) with these further columns (name, value, ...).
     */
    public static ChatServer startChat(Object... columns) throws Exception {
        ChatServer server = ChatServer.start();
        UiUtils.getPreferences().edit().putString(ApiConfig.KEY_SERVER_URL, server.getUrl()).putString("screenname", "acme").commit();
        // The defaults are applied before the caller's pairs, so a caller pair overrides a
        // default. For example, startChat("STATUS", 4) stores status 4 instead of 2.
        insert(MessageContract.CONVERSATIONS, columns, "CONVID", "conv1", "VISITORID", "v1", "STATUS", 2);
        return server;
    }

    /** Stores a sent message of chat "c1" with these further columns (name, value, ...). */
    public static void message(String msgId, String sender, String name, int type, long time, Object... columns) {
        // Every stored message starts as SENT. A caller pair such as "TEXT", "Hi" adds the text,
        // and "STATUS", x would replace the default.
        insert(MessageContract.MESSAGES, columns, "SENDER", sender, "DNAME", name, "MSGID", msgId, "STIME", time, "TYPE", type, "STATUS", MessageContract.MessageStatus.SENT.getValue());
    }

    /**
     * Each array is read as name, value pairs, and later puts win on the same name. An odd-length
     * array throws on its missing last value. putObject rejects value types that ContentValues
     * cannot hold.
     */
    private static void insert(Uri table, Object[] more, Object... columns) {
        ContentValues values = new ContentValues();
        values.put("CHATID", "c1");
        for (Object[] pairs : new Object[][]{columns, more}) {
            for (int i = 0; i < pairs.length; i += 2) {
                values.putObject((String) pairs[i], pairs[i + 1]);
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Opens ChatActivity on chat "c1". */
    public static ActivityController<ChatActivity> openChat() {
        // setup() runs the activity through create, start and resume. The "chid" extra names the
        // chat to show.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chid", "c1")).setup();
    }

    private ChatActivity open() {
        return open(openChat());
    }

    private ChatActivity open(ActivityController<ChatActivity> chat) {
        // The controller is recorded before layout so it is still closed if layout or a later
        // assertion fails.
        opened.add(chat);
        layout(chat.get());
        return chat.get();
    }

    // The chat as the home screen opens it: a tap on its row in the conversations tab.
    private ChatActivity openFromHome() {
        // Only chat c1 is stored, so position 0 of the conversations list is its row.
        ActivityController<SalesIQActivity> controller = Robolectric.buildActivity(SalesIQActivity.class).setup();
        opened.add(controller);
        SalesIQActivity home = controller.get();
        RecyclerView chats = layout(home).findViewById(R.id.conversations_list);
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The screen is built from the Intent the tap actually started, so the extras the home
        // screen sets are what ChatActivity receives.
        return open(Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup());
    }

    public static View layout(Activity activity) {
        return layout(activity.getWindow().getDecorView());
    }

    /** Lays the window out on a 1080x1920 screen once the main looper is idle. */
    public static View layout(View root) {
        // Idling first lets queued main-thread work, such as list loads and posted updates, run
        // before the views are measured. EXACTLY specs fix the size regardless of content.
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static RecyclerView layout(ChatActivity activity) {
        return layout((Activity) activity).findViewById(R.id.chat_list);
    }

    private static BaseMessageHolder row(ChatActivity activity, int position) {
        // The result is null when that position has no laid-out holder. The cast fails if the
        // row's holder does not extend BaseMessageHolder.
        return (BaseMessageHolder) layout(activity).findViewHolderForAdapterPosition(position);
    }

    /**
     * The view tree is walked depth first, collecting non-empty TextView texts. A view that is not
     * VISIBLE is skipped together with all its children, so texts under a hidden parent never
     * appear.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 s. The main looper is idled each round
        // so results posted from background threads reach the screen and the database observers.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ChatMessage stored(String text) {
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "TEXT=?", new String[]{text}, null)) {
            // Returns the first message whose TEXT matches exactly, or null when there is none.
            return cursor.moveToFirst() ? new ChatMessage(cursor) : null;
        }
    }

    @Test
    public void aChatOpenedFromTheHomeScreenShowsItsRowsAndATapTogglesTheTimeLine() {
        // The messages are spaced 1 s apart ending 2 s before now, so m0 is the oldest and m4 the
        // newest.
        long now = System.currentTimeMillis();
        message("m0", "op1", "Ann", 2, now - 6000, "TEXT", "Hi there");
        message("m1", "op1", "Ann", 2, now - 5000, "TEXT", "How can I help?");
        // A type 5 row carrying a JOIN_SUPPORT mode in META is expected to render as "Bob joined
        // the chat", taking the name from opruser.dname.
        message("m2", "op1", "Ann", 5, now - 4000, "META", "{\"mode\":\"JOIN_SUPPORT\",\"opruser\":{\"dname\":\"Bob\"}}");
        // A type 25 row without text is expected to render as the feedback prompt.
        message("m3", "op1", "Ann", 25, now - 3000);
        // The sender "$v1" corresponds to chat c1's VISITORID v1. This is the row expected to show
        // "Delivered", since its status is SENT.
        message("m4", "$v1", "Ann", 1, now - 2000, "TEXT", "I need an invoice");
        ChatActivity activity = openFromHome();
        List<String> texts = texts(layout(activity), new ArrayList<>());
        // Only presence among the visible texts is checked, not order or row position.
        for (String text : new String[]{"Hi there", "How can I help?", "Bob joined the chat", "How was your chat with Ann?", "I need an invoice", "Delivered"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // "Hi there" (row 4, newest first) is followed by the same sender: no time line until tapped
        assertEquals(View.GONE, row(activity, 4).itemView.findViewById(R.id.chat_message_timeContainer).getVisibility());
        row(activity, 4).getContainer().performClick();
        assertEquals(View.VISIBLE, row(activity, 4).itemView.findViewById(R.id.chat_message_timeContainer).getVisibility());
        // A second tap on the same container hides the time line again, so the tap toggles rather
        // than only showing.
        row(activity, 4).getContainer().performClick();
        assertEquals(View.GONE, row(activity, 4).itemView.findViewById(R.id.chat_message_timeContainer).getVisibility());
    }

    @Test
    public void anAnswerIsStoredSentToTheServerAndShownAsSent() throws Exception {
        ChatActivity activity = open();
        Hashtable payload = new Hashtable();
        payload.put("type", "suggestions");
        payload.put("value", "Yes");
        activity.onPayloadReceived("Yes", payload);
        // The status reaches SENT only after the server has answered the post, so this also waits
        // for the request.
        await(() -> stored("Yes").getStatus() == MessageContract.MessageStatus.SENT.getValue());
        // The test reads the first body posted to conv1's messages. client_message_id must equal
        // the locally stored MSGID, which ties the server copy to the local row. The payload type
        // travels inside "meta" as a JSON string.
        JSONObject body = new JSONObject(server.received(MESSAGES).get(0));
        assertEquals("Yes", body.getString("text"));
        assertEquals(stored("Yes").getMsgId(), body.getString("client_message_id"));
        assertEquals("suggestions", new JSONObject(body.getString("meta")).getString("type"));
        assertTrue(texts(layout(activity), new ArrayList<>()).contains("Delivered"));
    }

    @Test
    public void aFailedMessageShowsTheErrorAndIsSentAgainOnRetry() throws Exception {
        // Every screen name and conversation is answered with 500, so the first send fails.
        server.handle("/visitor/v2/*/conversations/*/messages", (method, query, body) -> new ChatServer.Answer(500, "{\"error\":\"down\"}"));
        ChatActivity activity = open();
        activity.onFormReceived("-", new Hashtable());
        await(() -> stored("-").getStatus() == MessageContract.MessageStatus.FAILURE.getValue());
        // Row 0 is the newest row. Here it is the only row, the failed "-" message.
        assertEquals(View.VISIBLE, row(activity, 0).getErrorIcon().getVisibility());

        // The handler is replaced before the retry so the second attempt succeeds with an empty
        // 204 answer.
        server.handle("/visitor/v2/*/conversations/*/messages", (method, query, body) -> new ChatServer.Answer(204, null));
        row(activity, 0).getErrorIcon().performClick();
        await(() -> stored("-").getStatus() == MessageContract.MessageStatus.SENT.getValue());
        // Two posts are expected: the failed one and the retry triggered by tapping the error
        // icon.
        assertEquals(2, server.received(MESSAGES).size());
        assertFalse(row(activity, 0).getErrorIcon().getVisibility() == View.VISIBLE);
    }

    @Test
    public void chatManagerRefreshReloadsTheList() {
        ChatActivity activity = open();
        // Chat c1 starts with no messages, so the adapter is empty.
        assertEquals(0, layout(activity).getAdapter().getItemCount());
        message("m1", "op1", "Ann", 2, System.currentTimeMillis(), "TEXT", "Anyone there?");
        // No explicit wait follows, because layout idles the main looper before counting, so work
        // that refresh posts there has run.
        ChatManager.refresh();
        assertEquals(1, layout(activity).getAdapter().getItemCount());
    }
}
