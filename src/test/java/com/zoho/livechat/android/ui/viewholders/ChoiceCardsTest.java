/*
 * Before each test, ChatActivityTest starts the chat and its stub server. A test stores one bot
 * message carrying an input_card, opens ChatActivity on it and drives the card's row by tapping
 * visible text, dragging, or clicking by id. sent checks an answer in two places: it polls the
 * server's record of the conversation's messages endpoint and matches it against the message
 * stored with sender $v1. nothingSent confirms both stay empty. After each test the activity is
 * closed before the server stops.
 */
package com.zoho.livechat.android.ui.viewholders;

import static com.zoho.livechat.android.ui.activities.ChatActivityTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.ChatActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.ChatServer;

/**
 * Each choice card, shown in ChatActivity from a bot message in the chat store, answers through
 * onFormReceived: the answer is stored as the visitor's message and sent to the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceCardsTest {

    /**
     * Path under which the stub server records posted messages for conversation conv1; sent and
     * nothingSent both read it.
     */
    private static final String MESSAGES = "/visitor/v2/acme/conversations/conv1/messages";
    /**
     * Reads stored messages straight from the content provider, to compare them with what the
     * server received.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private ChatServer server;
    private ActivityController<ChatActivity> chat;
    private ChatActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ChatActivityTest.startChat();
    }

    @After
    public void stopServer() throws InterruptedException {
        // The activity is closed first, so it is no longer running when the server goes away.
        ChatActivityTest.close(chat);
        server.stop();
    }

    /** Opens the chat on one bot card of this type and input card, and returns the card's row. */
    private View open(int type, String inputCard) {
        // m1 from bot1 is the only stored message, so its row is at adapter position 0. The card
        // JSON is wrapped as the input_card of MSGMETA.
        ChatActivityTest.message("m1", "bot1", "Bot", type, 1000L, "TEXT", "Pick one", "MSGMETA", "{\"input_card\":" + inputCard + "}");
        chat = ChatActivityTest.openChat();
        activity = chat.get();
        return ((RecyclerView) layout(activity).findViewById(R.id.chat_list)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** The visible view showing this text (or described by it), or null. */
    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text under a GONE or INVISIBLE
        // parent is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the exact content description or, for a TextView, the exact text. The search is
        // depth-first, so the first match in child order wins.
        if (text.equals(String.valueOf(view.getContentDescription())) || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // The text must be visible under root, or view is null and this loop throws; otherwise the
        // first clickable view upward takes the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The stored visitor message with this text, after the chat server has received it. */
    private JSONObject sent(String text) throws Exception {
        // The answer reaches the server asynchronously, so this polls up to 200 times at 50 ms
        // (about 10 seconds) and stops as soon as anything arrives.
        for (int i = 0; i < 200 && server.received(MESSAGES).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Only the first request is read; its meta field holds a JSON string, parsed separately on
        // return.
        JSONObject body = new JSONObject(server.received(MESSAGES).get(0));
        assertEquals(text, body.getString("text"));
        // The same text must be stored as a $v1 message whose id equals the client_message_id the
        // server received, tying the stored row to the request.
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "TEXT=? AND SENDER=?", new String[]{text, "$v1"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(body.getString("client_message_id"), new ChatMessage(cursor).getMsgId());
        }
        return new JSONObject(body.getString("meta"));
    }

    private void nothingSent() throws Exception {
        // A fixed 300 ms wait gives any stray send time to arrive before both the server record
        // and the store are checked empty.
        Thread.sleep(300);
        assertTrue(server.received(MESSAGES).isEmpty());
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "SENDER=?", new String[]{"$v1"}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    private static void drag(View view, float fromX, float toX) {
        // All three events share one timestamp and the view's vertical middle, so only x differs:
        // press at fromX, then move and release at toX.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void selectSendsTheTappedOptionWithItsId() throws Exception {
        // Options here are objects, and the id sent is the tapped option's own: d2 for Support.
        tap(open(9, "{\"type\":\"select\",\"options\":[{\"text\":\"Sales\",\"id\":\"d1\"},{\"text\":\"Support\",\"id\":\"d2\"}]}"), "Support");
        JSONObject meta = sent("Support");
        assertEquals("select", meta.getString("type"));
        assertEquals("Support", meta.getString("value"));
        assertEquals("d2", meta.getString("id"));
    }

    @Test
    public void multipleSelectSendsTheChosenOptions() throws Exception {
        View row = open(13, "{\"type\":\"multiple-select\",\"options\":[\"Red\",\"Green\",\"Blue\"]}");
        tap(row, "Red");
        tap(row, "Green");
        tap(row, "Blue");
        // Tapping Green a second time unticks it, so only Red and Blue are sent: joined with a
        // comma and space for the text, and as a JSON array for the value.
        tap(row, "Green");
        tap(row, "Submit");
        JSONObject meta = sent("Red, Blue");
        assertEquals("multiple-select", meta.getString("type"));
        assertEquals("[\"Red\",\"Blue\"]", meta.getString("value"));
    }

    @Test
    public void happinessRatingSendsTheTappedFace() throws Exception {
        View row = open(11, "{\"type\":\"happiness-rating\",\"level\":5}");
        // A level of 5 yields five faces; the value sent for the face found by "Happy" is "4", not
        // its label.
        assertEquals(5, ((ViewGroup) row.findViewById(R.id.happiness_faces)).getChildCount());
        tap(row, "Happy");
        JSONObject meta = sent("Happy");
        assertEquals("happiness-rating", meta.getString("type"));
        assertEquals("4", meta.getString("value"));
    }

    @Test
    public void likeKeepsTheAnswerOnTheCardAndSendsIt() throws Exception {
        tap(open(12, "{\"type\":\"like\"}"), "No");
        assertEquals("false", sent(":thumbsdown:").getString("value"));
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "MSGID=?", new String[]{"m1"}, null)) {
            cursor.moveToFirst();
            assertEquals("like", new ChatMessage(cursor).getRespondedValue().get("type"));
        }
    }

    @Test
    public void starRatingShowsTheLevelsStarsAndSendsTheTappedOne() throws Exception {
        View row = open(15, "{\"type\":\"star-rating\",\"level\":5}");
        // Level 5 shows the star cells up to 5 and hides star 6.
        assertEquals(View.VISIBLE, row.findViewById(R.id.star_5_cell).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.star_6_cell).getVisibility());
        row.findViewById(R.id.star_4_cell).performClick();
        // The looper is advanced 100 ms after the click so the tap's delayed work runs before the
        // server is polled.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("4", sent("4").getString("value"));
    }

    @Test
    public void sliderSendsTheLabelUnderTheThumb() throws Exception {
        View row = open(20, "{\"type\":\"slider\",\"options\":[\"1\",\"2\",\"3\",\"4\",\"5\"]}");
        View bar = row.findViewById(R.id.slider_seekbar);
        // With five labels spread evenly, the middle label "3" sits at half width. A drag from 0
        // to 55% of the width is expected to land on it, and slider_selected_text shows it before
        // submit.
        drag(bar, 0, bar.getWidth() * 0.55f);
        assertEquals("3", ((TextView) row.findViewById(R.id.slider_selected_text)).getText().toString());
        row.findViewById(R.id.slider_submit_area).performClick();
        JSONObject meta = sent("3");
        assertEquals("slider", meta.getString("type"));
        assertEquals("3", meta.getString("value"));
    }

    @Test
    public void rangeSliderSendsTheRangeBetweenTheThumbs() throws Exception {
        View row = open(21, "{\"type\":\"range-slider\",\"options\":[\"S\",\"M\",\"L\",\"XL\"]}");
        View bar = row.findViewById(R.id.slider_seekbar);
        // Pressing at the right end and dragging to 0 moves the upper thumb down. The assertion
        // expects it to stop one step above the lower thumb, leaving S - M rather than an empty
        // range.
        drag(bar, bar.getWidth(), 0);
        assertEquals("S - M", ((TextView) row.findViewById(R.id.slider_selected_text)).getText().toString());
        row.findViewById(R.id.slider_submit_area).performClick();
        JSONObject meta = sent("S - M");
        assertEquals("range-slider", meta.getString("type"));
        // Both arrays are parsed and printed again, so the comparison ignores spacing in the sent
        // JSON string.
        assertEquals(new JSONArray("[\"S\",\"M\"]").toString(), new JSONArray(meta.getString("value")).toString());
    }

    @Test
    public void dropdownChipsFollowTheTicksAndTheCrossRemovesOne() throws Exception {
        // C is marked selected, so the dialog opened by tapping the Choose placeholder starts with
        // one chip.
        tap(open(34, "{\"type\":\"drop-down\",\"multiple\":true,\"placeholder\":\"Choose\",\"options\":[{\"label\":\"A\",\"value\":0},{\"label\":\"B\",\"value\":1},{\"label\":\"C\",\"value\":2,\"selected\":true}]}"), "Choose");
        View dialog = layout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ViewGroup chips = dialog.findViewById(R.id.dropdown_dialog_chip_container);
        assertEquals(1, chips.getChildCount());
        tap(dialog, "A");
        assertEquals(2, chips.getChildCount());
        // The first chip belongs to C, which was there before A. Closing it must also untick C in
        // the list, checked through the checkbox beside C's label.
        chips.getChildAt(0).findViewById(R.id.chip_close).performClick();
        layout(dialog);
        assertEquals(1, chips.getChildCount());
        assertTrue(!((CheckBox) ((View) find(dialog.findViewById(R.id.dropdown_dialog_list), "C").getParent()).findViewById(R.id.dropdown_option_checkbox)).isChecked());
        // With C removed, ticking B leaves A and B chosen, which are sent in that order.
        tap(dialog, "B");
        tap(dialog, "Submit");
        JSONObject meta = sent("A, B");
        assertEquals("drop-down", meta.getString("type"));
        assertEquals("[\"A\",\"B\"]", meta.getString("value"));
    }

    @Test
    public void dropdownKeepsAnOptionWhoseValueComesAfterALowerOne() throws Exception {
        // A's value 1 is higher than B's 0, yet choosing only A must still send A.
        tap(open(34, "{\"type\":\"drop-down\",\"placeholder\":\"Choose\",\"options\":[{\"label\":\"A\",\"value\":1},{\"label\":\"B\",\"value\":0}]}"), "Choose");
        View dialog = layout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tap(dialog, "A");
        tap(dialog, "Submit");
        assertEquals("[\"A\"]", sent("A").getString("value"));
    }

    @Test
    public void aChoiceOverTheMaximumIsRefusedWithItsMessage() throws Exception {
        // With max_selection 1, tapping Blue after Red is refused with the selection_limit_reached
        // toast, so Red stays the only choice.
        View row = open(13, "{\"type\":\"multiple-select\",\"max_selection\":1,\"options\":[\"Red\",\"Blue\"]}");
        tap(row, "Red");
        tap(row, "Blue");
        assertEquals(activity.getString(R.string.selection_limit_reached), ShadowToast.getTextOfLatestToast());
        tap(row, "Submit");
        assertEquals("[\"Red\"]", sent("Red").getString("value"));
    }

    @Test
    public void dropdownRefusesNoneTooFewAndTooManyChoices() throws Exception {
        tap(open(34, "{\"type\":\"drop-down\",\"multiple\":true,\"max_selection\":2,\"min_selection\":2,\"placeholder\":\"Choose\",\"options\":[{\"label\":\"A\",\"value\":0},{\"label\":\"B\",\"value\":1},{\"label\":\"C\",\"value\":2}]}"), "Choose");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = layout(dialog.getWindow().getDecorView());
        // Submitting with nothing chosen shows no toast at all; one choice under min_selection 2
        // shows the min-selection message instead.
        tap(root, "Submit");
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(root, "A");
        tap(root, "Submit");
        assertEquals("Min selection is required", ShadowToast.getTextOfLatestToast());
        // A and B reach the maximum of 2, so ticking C is refused with the max toast; the dialog
        // stays open and nothing is ever sent.
        tap(root, "B");
        tap(root, "C");
        assertEquals(activity.getString(R.string.dropdown_max_selection_reached), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        nothingSent();
    }

    @Test
    public void noChoiceSendsNothing() throws Exception {
        View row = open(13, "{\"type\":\"multiple-select\",\"options\":[\"Red\",\"Blue\"]}");
        // Submit with no choice, then Red ticked and unticked, leaves nothing chosen; neither
        // submit shows a toast or sends.
        tap(row, "Submit");
        tap(row, "Red");
        tap(row, "Red");
        tap(row, "Submit");
        assertNull(ShadowToast.getTextOfLatestToast());
        nothingSent();
    }
}
