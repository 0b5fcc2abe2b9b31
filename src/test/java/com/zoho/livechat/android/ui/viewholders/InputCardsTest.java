package com.zoho.livechat.android.ui.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.activities.ChatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Hashtable;
import java.util.List;

import stubs.ChatServer;

/**
 * Each input card is a bot message in the chat store, shown by ChatActivity; an invalid or empty
 * answer shows the card's error and sends nothing, a valid one reaches the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class InputCardsTest {

    private static final String MESSAGES = "/visitor/v2/acme/conversations/conv1/messages";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private ChatServer server;
    private ChatActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start();
        UiUtils.getPreferences().edit().putString(ApiConfig.KEY_SERVER_URL, server.getUrl()).putString("screenname", "acme").commit();
        ContentValues chat = new ContentValues();
        chat.put("CHATID", "c1");
        chat.put("CONVID", "conv1");
        chat.put("VISITORID", "v1");
        chat.put("STATUS", 2);
        resolver.insert(MessageContract.CONVERSATIONS, chat);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores the bot's card (type from its input card, as the chat does) and opens the chat on it.
     */
    private View card(String inputCard) {
        String meta = "{\"input_card\":" + inputCard + "}";
        ContentValues values = new ContentValues();
        values.put("CHATID", "c1");
        values.put("SENDER", "op1");
        values.put("DNAME", "Bot");
        values.put("MSGID", "b1");
        values.put("STIME", 1L);
        values.put("TYPE", new BotMessage((Hashtable) JsonConverter.parse(meta)).getMessageType(2));
        values.put("STATUS", MessageContract.MessageStatus.SENT.getValue());
        values.put("TEXT", "Your answer?");
        values.put("MSGMETA", meta);
        resolver.insert(MessageContract.MESSAGES, values);
        activity = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chid", "c1")).setup().get();
        return layout().findViewHolderForAdapterPosition(0).itemView;
    }

    private RecyclerView layout() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity.findViewById(R.id.chat_list);
    }

    private void type(View row, int field, String text) {
        ((EditText) row.findViewById(field)).setText(text);
    }

    private void click(View row, int id) {
        row.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String shown(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * The one message the chat server got: its text and its card data ("meta").
     */
    private JSONObject sent() throws Exception {
        for (int i = 0; i < 200 && server.received(MESSAGES).isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<String> received = server.received(MESSAGES);
        assertEquals(1, received.size());
        return new JSONObject(received.get(0));
    }

    private void nothingSent() {
        ShadowLooper.idleMainLooper();
        assertTrue(server.received(MESSAGES).isEmpty());
        assertEquals(1, layout().getAdapter().getItemCount());
    }

    private static void assertAnswer(JSONObject body, String text, String type, String value) throws Exception {
        assertEquals(text, body.getString("text"));
        JSONObject meta = new JSONObject(body.getString("meta"));
        assertEquals(type, meta.getString("type"));
        assertEquals(value, meta.getString("value"));
    }

    @Test
    public void nameCard() throws Exception {
        View row = card("{\"type\":\"name\",\"error\":[\"Your name, please\"]}");
        type(row, R.id.name_input, "   ");
        click(row, R.id.submit_button);
        assertEquals("Your name, please", shown(row, R.id.input_error_text));
        nothingSent();
        type(row, R.id.name_input, " Ann Lee ");
        click(row, R.id.submit_button);
        assertAnswer(sent(), "Ann Lee", "name", "Ann Lee");
    }
}
