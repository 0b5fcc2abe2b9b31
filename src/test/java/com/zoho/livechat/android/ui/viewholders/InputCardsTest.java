/*
 * Each test builds one bot card from an input_card JSON and opens ChatActivity on it. It then
 * answers through the row's own fields and buttons, or through the form, slot or time-zone screens
 * the card opens in the activity. Rejected answers are checked through the visible error text and
 * nothingSent. Accepted ones go through sent, which expects exactly one request at the
 * conversation's messages endpoint, and assertAnswer, which compares its text with the meta type
 * and value. Idling the main looper after clicks lets posted UI work finish before views or the
 * server are read.
 */
package com.zoho.livechat.android.ui.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.ChatActivityTest;
import com.zoho.livechat.android.ui.host.TimeZoneFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubs.ChatServer;

/**
 * Each input card is a bot message in the chat store, shown by ChatActivity; an invalid or empty
 * answer shows the card's error and sends nothing, a valid one reaches the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class InputCardsTest {

    /**
     * Path of conversation conv1's messages in the stub server's record, read by sent and
     * nothingSent.
     */
    private static final String MESSAGES = "/visitor/v2/acme/conversations/conv1/messages";
    private ChatServer server;
    private ActivityController<ChatActivity> chat;
    private ChatActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ChatActivityTest.startChat();
    }

    @After
    public void stopServer() throws InterruptedException {
        ChatActivityTest.close(chat);
        server.stop();
    }

    /**
     * Stores the bot's card (type from its input card, as the chat does) and opens the chat on it.
     */
    private View card(String inputCard) {
        String meta = "{\"input_card\":" + inputCard + "}";
        // The card is the only stored message, at timestamp 1, so its row is at adapter position
        // 0.
        ChatActivityTest.message("b1", "op1", "Bot", new BotMessage((Hashtable) JsonConverter.parse(meta)).getMessageType(2), 1L, "TEXT", "Your answer?", "MSGMETA", meta);
        chat = ChatActivityTest.openChat();
        activity = chat.get();
        return layout().findViewHolderForAdapterPosition(0).itemView;
    }

    private RecyclerView layout() {
        return ChatActivityTest.layout(activity).findViewById(R.id.chat_list);
    }

    private void type(View row, int field, String text) {
        ((EditText) row.findViewById(field)).setText(text);
    }

    private void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before views or the server are
        // read.
        ShadowLooper.idleMainLooper();
    }

    private String shown(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view gives null, so comparing it with an expected error fails whenever the
        // error is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * The one message the chat server got: its text and its card data ("meta").
     */
    private JSONObject sent() throws Exception {
        // Polls about 10 seconds (200 × 50 ms) for the asynchronous send, then requires exactly
        // one request, so a duplicate send also fails.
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
        // A single adapter item means the answer was not added to the chat list beside the card.
        assertEquals(1, layout().getAdapter().getItemCount());
    }

    private static void assertAnswer(JSONObject body, String text, String type, String value) throws Exception {
        assertEquals(text, body.getString("text"));
        // meta arrives as a JSON string inside the body and is parsed a second time.
        JSONObject meta = new JSONObject(body.getString("meta"));
        assertEquals(type, meta.getString("type"));
        assertEquals(value, meta.getString("value"));
    }

    @Test
    public void nameCard() throws Exception {
        View row = card("{\"type\":\"name\",\"error\":[\"Your name, please\"]}");
        // Spaces alone count as empty and show the card's own text from its error array.
        type(row, R.id.name_input, "   ");
        click(row, R.id.submit_button);
        assertEquals("Your name, please", shown(row, R.id.input_error_text));
        nothingSent();
        // Surrounding spaces are trimmed from both the text and the value.
        type(row, R.id.name_input, " Ann Lee ");
        click(row, R.id.submit_button);
        assertAnswer(sent(), "Ann Lee", "name", "Ann Lee");
    }

    @Test
    public void emailCard() throws Exception {
        View row = card("{\"type\":\"email\"}");
        // "ann@" fails the email check and shows the email_error string.
        type(row, R.id.email_input, "ann@");
        click(row, R.id.submit_button);
        assertEquals(activity.getString(R.string.email_error), shown(row, R.id.input_error_text));
        nothingSent();
        // The trailing space on the valid address is trimmed before sending.
        type(row, R.id.email_input, "ann@example.com ");
        click(row, R.id.submit_button);
        assertAnswer(sent(), "ann@example.com", "email", "ann@example.com");
    }

    @Test
    public void urlCard() throws Exception {
        View row = card("{\"type\":\"url\"}");
        // This card uses the form layout ids (input_email, input_submit, form_hint). An empty
        // field and an email address both show the same required hint.
        click(row, R.id.input_submit);
        assertEquals(activity.getString(R.string.livechat_form_required_hint_email), shown(row, R.id.form_hint));
        type(row, R.id.input_email, "ann@example.com");
        click(row, R.id.input_submit);
        assertEquals(activity.getString(R.string.livechat_form_required_hint_email), shown(row, R.id.form_hint));
        nothingSent();
        type(row, R.id.input_email, "https://example.com/shop");
        click(row, R.id.input_submit);
        assertAnswer(sent(), "https://example.com/shop", "url", "https://example.com/shop");
    }

    @Test
    public void phoneCardWithCountryCode() throws Exception {
        View row = card("{\"type\":\"tel\"}");
        // No network country: the device locale's code
        assertEquals("+1", shown(row, R.id.country_code_text));
        // Two digits is rejected with the generic required hint.
        type(row, R.id.input_phone, "12");
        click(row, R.id.input_submit);
        assertEquals(activity.getString(R.string.livechat_form_required_hint), shown(row, R.id.form_hint));
        nothingSent();
        click(row, R.id.country_codes_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.country_search)).setText("91");
        ShadowLooper.idleMainLooper();
        View root = dialog.getWindow().getDecorView();
        // The decor is measured 1080 wide and laid out because RecyclerView creates view holders
        // only during layout; the search for 91 leaves India first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        View india = ((RecyclerView) dialog.findViewById(R.id.country_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("India(+91)", ((TextView) india.findViewById(R.id.country_name)).getText().toString());
        india.performClick();
        type(row, R.id.input_phone, "9876543210");
        click(row, R.id.input_submit);
        // The chosen +91 prefixes the typed number in both text and value.
        assertAnswer(sent(), "+919876543210", "tel", "+919876543210");
    }

    @Test
    public void passwordCardSendsTheTextMasked() throws Exception {
        View row = card("{\"type\":\"password\"}");
        click(row, R.id.password_submit_button);
        assertEquals(activity.getString(R.string.password_error), shown(row, R.id.input_error_text));
        nothingSent();
        type(row, R.id.password_input, "s3cret");
        click(row, R.id.password_submit_button);
        // The text is eight asterisks although s3cret has six characters, while the meta value
        // keeps the typed password.
        assertAnswer(sent(), "********", "password", "s3cret");
    }

    private DatePicker picker(int index, int year, int month, int day) {
        // Date pickers are children of form_screen_fields in order, starting at 0; DatePicker
        // months count from 0, so 0 is January.
        DatePicker picker = (DatePicker) ((ViewGroup) activity.findViewById(R.id.form_screen_fields)).getChildAt(index);
        picker.updateDate(year, month, day);
        return picker;
    }

    private void done() {
        activity.findViewById(R.id.form_screen_done).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void calendarCard() throws Exception {
        View row = card("{\"type\":\"calendar\",\"format\":\"dd/MM/yyyy\"}");
        row.findViewById(R.id.form_action).performClick();
        // form_action opens the form screen; idling 300 ms lets it appear before its pickers are
        // read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        picker(0, 2026, 0, 15);
        done();
        // Year 2026, month 0, day 15 is formatted by dd/MM/yyyy as 15/01/2026.
        assertAnswer(sent(), "15/01/2026", "calendar", "15/01/2026");
    }

    @Test
    public void formCardsWithoutMetaShowOnlyTheirText() throws Exception {
        // Types 14 and 17 are stored without MSGMETA; the first chat is closed before the second
        // message is stored and the chat reopened.
        ChatActivityTest.message("b1", "op1", "Bot", 14, 1L, "TEXT", "Pick a date");
        chat = ChatActivityTest.openChat();
        activity = chat.get();
        assertEquals(View.GONE, layout().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.form_action).getVisibility());
        ChatActivityTest.close(chat);
        ChatActivityTest.message("b2", "op1", "Bot", 17, 2L, "TEXT", "Pick a slot");
        chat = ChatActivityTest.openChat();
        activity = chat.get();
        // Both messages are stored now, and position 0 holds b2, the later one.
        View row = layout().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pick a slot", ((TextView) row.findViewById(R.id.formMessageText)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.formOptionLayout).getVisibility());
    }

    @Test
    public void dateRangeCardRejectsAnEndBeforeTheStart() throws Exception {
        View row = card("{\"type\":\"range-calendar\",\"format\":\"dd/MM/yyyy\"}");
        row.findViewById(R.id.form_action).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Month 1 is February: an end of 1 Feb before a start of 10 Feb shows form_screen_error
        // and sends nothing.
        picker(0, 2026, 1, 10);
        picker(1, 2026, 1, 1);
        done();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form_screen_error).getVisibility());
        nothingSent();
        // Moving only the end to 12 Feb makes the range valid. The text joins the two dates with "
        // - ", and the value is a two-item array.
        picker(1, 2026, 1, 12);
        done();
        JSONObject body = sent();
        assertEquals("10/02/2026 - 12/02/2026", body.getString("text"));
        JSONArray range = new JSONArray(new JSONObject(body.getString("meta")).getString("value"));
        assertEquals("10/02/2026", range.getString(0));
        assertEquals("12/02/2026", range.getString(1));
    }

    @Test
    public void locationCardOffersOnlyPlacesWithinTheRadius() throws Exception {
        // MG Road store lies about 1.3 km from the centre point and Mysore store about 128 km;
        // only the nearer one is expected to be accepted.
        View row = card("{\"type\":\"location\",\"lat\":\"12.9716\",\"lng\":\"77.5946\",\"radius\":\"5000\",\"options\":["
                + "{\"name\":\"MG Road store\",\"address\":\"MG Road\",\"lat\":\"12.975\",\"lng\":\"77.606\"},"
                + "{\"name\":\"Mysore store\",\"address\":\"Mysore\",\"lat\":\"12.2958\",\"lng\":\"76.6394\"}]}");
        click(row, R.id.action_layout);
        RecyclerView places = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.form_screen_fields)).getChildAt(0);
        // The return value is unused; the call lays out the activity before view holders are read
        // from places.
        layout();
        // Choosing Mysore store at position 1 and pressing done shows the error and sends nothing.
        places.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.place_item).performClick();
        done();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form_screen_error).getVisibility());
        nothingSent();
        places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.place_item).performClick();
        done();
        JSONObject body = sent();
        assertEquals("MG Road store", body.getString("text"));
        // The value is a JSON object string carrying the chosen place's coordinates.
        JSONObject place = new JSONObject(new JSONObject(body.getString("meta")).getString("value"));
        assertEquals("12.975", place.getString("lat"));
        assertEquals("77.606", place.getString("lng"));
    }

    /**
     * Opens the card's slot screen and picks the chip in the first group.
     */
    private void pickSlot(View row, int chip) {
        // formOptionLayout opens the slot screen; after idling 300 ms, its slot_list is found from
        // the activity's root view.
        row.findViewById(R.id.formOptionLayout).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView groups = layout().getRootView().findViewById(R.id.slot_list);
        layout();
        // Only the first group is used; the chip index is its adapter position in that group's
        // grid.
        RecyclerView grid = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.slot_group_grid);
        grid.findViewHolderForAdapterPosition(chip).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void timeSlotCardKeepsTheWholeSlot() throws Exception {
        View row = card("{\"type\":\"timeslots\",\"slots\":[\"09:30 AM\",\"10:00 AM\"]}");
        // Chip 1 is 10:00 AM; the value is a JSON object whose slot field holds the whole slot
        // text.
        pickSlot(row, 1);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        JSONObject body = sent();
        assertEquals("10:00 AM", body.getString("text"));
        JSONObject meta = new JSONObject(body.getString("meta"));
        assertEquals("timeslots", meta.getString("type"));
        assertEquals("10:00 AM", new JSONObject(meta.getString("value")).getString("slot"));
    }

    @Test
    public void dateSlotCardSendsTheChosenTimeZone() throws Exception {
        // Slots are keyed by date here, so the first chip of the first group is 10:00 AM on
        // 12/03/2026; tz true enables the time-zone row.
        View row = card("{\"type\":\"date-timeslots\",\"tz\":true,\"slots\":{\"12/03/2026\":[\"10:00 AM\"]}}");
        pickSlot(row, 0);
        activity.findViewById(R.id.time_zone_layout).performClick();
        ShadowLooper.idleMainLooper();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The TimeZoneFragment is the last fragment added; the query, with its trailing space, is
        // expected to leave Asia/Kolkata at position 0.
        TimeZoneFragment zones = (TimeZoneFragment) fragments.get(fragments.size() - 1);
        zones.onQueryTextChange("Kolkata ");
        layout();
        ((RecyclerView) activity.findViewById(R.id.time_zone_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The expected name comes from the JVM's TimeZone long name, so it follows the runtime's
        // locale data rather than a fixed string.
        String name = TimeZone.getTimeZone("Asia/Kolkata").getDisplayName(false, TimeZone.LONG);
        assertEquals("GMT+05:30 " + name, ((TextView) activity.findViewById(R.id.time_zone_text)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        JSONObject body = sent();
        // The text joins date, slot and zone name, while the value keeps the slot and the GMT
        // offset as separate fields.
        assertEquals("12/03/2026 10:00 AM, " + name, body.getString("text"));
        JSONObject value = new JSONObject(new JSONObject(body.getString("meta")).getString("value"));
        assertEquals("12/03/2026 10:00 AM", value.getString("slot"));
        assertEquals("GMT+05:30", value.getString("tz"));
    }
}
