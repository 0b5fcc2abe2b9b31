/*
 * Tests of the bot cards that ChatActivity shows for bot messages in the chat store, and of the
 * client actions their buttons start. Each test stores one or more bot messages with card JSON
 * through message, opens the chat, and finds the row by its visible text. It then checks which
 * texts are shown, taps them, and inspects the intent that was started, the client action that was
 * handed out, or the visitor answer that was stored. setUp starts a stub chat server and routes
 * client actions into the handled list instead of running them. It also registers a browser for
 * https links. texts, shown, text and tap walk only the visible TextViews of a row. screenshot
 * writes PNG files under target.
 */
package com.zoho.livechat.android.ui.viewholders;

import static com.zoho.livechat.android.ui.activities.ChatActivityTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.ActionStore;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.actions.ClientActionRegistry;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.ChatActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import stubs.ChatServer;

/**
 * The bot display cards as ChatActivity shows them for bot messages in the chat store, and the
 * client actions their buttons run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardViewHoldersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Each entry is {ActionData, SalesIQCustomActionListener}; an action stays pending until a
     * test calls onSuccess or onFailure on the recorded listener.
     */
    private final List<Object[]> handled = new ArrayList<>();
    private ChatServer server;
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = ChatActivityTest.startChat();
        // Stored action states start from null in each test, since the client-action test reads
        // ActionStore.getActions() by index and expects it empty at the end.
        ActionStore.saveActions(null);
        // The handler only records the call, so the tests decide when and how each client action
        // finishes.
        ClientActionRegistry.setActionHandler((data, listener) -> handled.add(new Object[]{data, listener}));
        // A browser that opens the cards' links.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    @After
    public void tearDown() throws InterruptedException {
        ChatActivityTest.close(controller);
        server.stop();
    }

    private void message(String msgId, int type, String text, String msgMeta) {
        // Every card message is sent by bot1 with IS_BOT 1 and the current time; the extra pairs
        // are column names and values for the stored row.
        ChatActivityTest.message(msgId, "bot1", "Bot", type, System.currentTimeMillis(), "TEXT", text, "IS_BOT", 1, "MSGMETA", msgMeta);
    }

    private ChatActivity open() {
        controller = ChatActivityTest.openChat();
        // The first layout pass creates the chat rows that card and screenshot look for.
        layout(controller.get());
        return controller.get();
    }

    /** The row of the chat list that shows the text. */
    private static View card(ChatActivity activity, String text) {
        ViewGroup list = layout(activity).findViewById(R.id.chat_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + shown(list));
    }

    /** The visible text views under view whose text is shown. */
    private static List<TextView> texts(View view, List<TextView> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add((TextView) view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : texts(view, new ArrayList<>())) {
            out.add(text.getText().toString());
        }
        return out;
    }

    /**
     * It returns the first exact match in depth-first order, which is the topmost one in the view
     * tree.
     */
    private static TextView text(View view, String text) {
        for (TextView candidate : texts(view, new ArrayList<>())) {
            if (candidate.getText().toString().equals(text)) {
                return candidate;
            }
        }
        throw new AssertionError(text + " not in " + shown(view));
    }

    /** Clicks the nearest clickable view that holds the text. */
    private static void tap(View view, String text) {
        View target = text(view, text);
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** Saves the rows of the chat list as target/name.png. */
    private static void screenshot(ChatActivity activity, String name) {
        ViewGroup list = layout(activity).findViewById(R.id.chat_list);
        int top = list.getChildAt(0).getTop();
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight() - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, -top);
        list.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The card data of the visitor's stored answer with this text. */
    private Hashtable answer(String text) {
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "TEXT=?", new String[]{text}, null)) {
            assertTrue(cursor.moveToFirst());
            return new ChatMessage(cursor).getRespondedValue();
        }
    }

    private static Intent nextStarted() {
        // This takes the next intent recorded by Robolectric, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksCardShowsLinksAndOnlyRegisteredActions() {
        // Only links_buy is registered, so of the four actions Open and Buy must show and the two
        // with unregistered names must not.
        ClientActionRegistry.registerActions("links_buy");
        message("m1", 10, "Our *plans*", "{\"display_card\":{\"type\":\"links\",\"links\":[{\"text\":\"Pricing\",\"url\":\"https://example.com/pricing\"}],"
                + "\"actions\":[{\"type\":\"url\",\"label\":\"Open\",\"name\":\"open\",\"link\":\"https://example.com\"},"
                + "{\"type\":\"client_action\",\"label\":\"Buy\",\"name\":\"buy\",\"clientaction_name\":\"links_buy\"},"
                + "{\"type\":\"client_action\",\"label\":\"Ghost\",\"name\":\"g1\",\"clientaction_name\":\"links_none1\"},"
                + "{\"type\":\"client_action\",\"label\":\"Ghost2\",\"name\":\"g2\",\"clientaction_name\":\"links_none2\"}]}}");
        ChatActivity activity = open();
        screenshot(activity, "card-links");
        View card = card(activity, "Our plans");
        List<String> texts = shown(card);
        assertTrue(texts.toString(), texts.contains("Our plans") && texts.contains("Pricing") && texts.contains("Open") && texts.contains("Buy"));
        assertFalse(texts.contains("Ghost") || texts.contains("Ghost2"));
        tap(card, "Pricing");
        assertEquals("https://example.com/pricing", nextStarted().getDataString());
    }

    @Test
    public void aTapOnTheCardImageShowsItFullScreen() {
        message("m1", 10, "Our plans", "{\"display_card\":{\"type\":\"links\",\"image\":\"https://example.com/plans.png\",\"links\":[]}}");
        ChatActivity activity = open();
        // A tap on the card image must open a showing dialog whose content is a single ImageView.
        card(activity, "Our plans").findViewById(R.id.action_card_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(android.R.id.content) instanceof ViewGroup
                && ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void clientActionRunsOnceShowsSpinnerAndStoresItsResult() {
        ClientActionRegistry.registerActions("run_buy");
        // The client action times out after 3000 ms, which the 4-second idle below goes past.
        UiUtils.getPreferences().edit().putLong("timeout", 3000).commit();
        message("m1", 10, "Checkout", "{\"display_card\":{\"type\":\"links\",\"actions\":[{\"type\":\"client_action\",\"label\":\"Pay\",\"name\":\"pay\",\"clientaction_name\":\"run_buy\"}]}}");
        ChatActivity activity = open();
        View card = card(activity, "Checkout");
        tap(card, "Pay");
        layout(activity);
        ActionData data = (ActionData) handled.get(0)[0];
        assertEquals("run_buy", data.actionName);
        assertEquals("Pay", data.label);
        // While the action is pending the spinner shows, and a second tap must not hand out the
        // action again, so handled keeps one entry.
        assertEquals(View.VISIBLE, card.findViewById(R.id.action_progress).getVisibility());
        card.findViewById(R.id.action_button_layout).performClick();
        assertEquals(1, handled.size());

        ((SalesIQCustomActionListener) handled.get(0)[1]).onSuccess("Paid");
        // Success stores the state "success" under the message id m1 in the first stored action
        // table, and shows the message in green with the spinner hidden.
        assertEquals("success", ((ActionState) ((Hashtable) ActionStore.getActions().get(0)).get("m1")).status);
        layout(activity);
        assertEquals(Color.GREEN, text(card, "Paid").getCurrentTextColor());
        screenshot(activity, "card-action-run");
        assertEquals(View.GONE, card.findViewById(R.id.action_progress).getVisibility());

        // Tapping again after a result starts a new run, entry 1, whose failure shows "Declined"
        // in red.
        card.findViewById(R.id.action_button_layout).performClick();
        ((SalesIQCustomActionListener) handled.get(1)[1]).onFailure("Declined");
        layout(activity);
        assertEquals(Color.RED, text(card, "Declined").getCurrentTextColor());

        // The third run gets no answer. After 4 seconds, past the 3000 ms timeout, it shows "Timed
        // out" in red and leaves no stored action.
        card.findViewById(R.id.action_button_layout).performClick();
        layout(activity);
        assertEquals(3, handled.size());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        layout(activity);
        assertEquals(Color.RED, text(card, "Timed out").getCurrentTextColor());
        assertTrue(ActionStore.getActions().isEmpty());
    }

    @Test
    public void productCardsPadTheirButtonsAndSendThePageId() {
        ClientActionRegistry.registerActions("product_add");
        message("m1", 33, "Pick one", "{\"display_card\":{\"type\":\"multiple-product\",\"elements\":["
                + "{\"id\":\"p1\",\"title\":\"Shoe\",\"subtitle\":\"$10\",\"actions\":[{\"type\":\"url\",\"label\":\"View\",\"name\":\"v\",\"link\":\"https://example.com/1\"},{\"type\":\"url\",\"label\":\"Specs\",\"name\":\"s\",\"link\":\"https://example.com/2\"}]},"
                + "{\"id\":\"p2\",\"title\":\"Hat\",\"subtitle\":\"$5\",\"actions\":[{\"type\":\"url\",\"label\":\"Order\",\"name\":\"o\",\"link\":\"https://example.com/3\"}]}]}}");
        message("m2", 32, "Our phone", "{\"display_card\":{\"type\":\"single-product\",\"title\":\"Phone\",\"subtitle\":\"$300\","
                + "\"elements\":[{\"id\":\"e1\"},{\"id\":\"e2\"}],\"actions\":[{\"type\":\"client_action\",\"label\":\"Add\",\"name\":\"add\",\"clientaction_name\":\"product_add\"}]}}");
        ChatActivity activity = open();
        screenshot(activity, "card-products");
        View multiple = card(activity, "Pick one");
        List<String> texts = shown(multiple);
        // Shoe has two url buttons and Hat one; every title, price and label must be visible in
        // the carousel.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Pick one", "Shoe", "$10", "View", "Specs", "Hat", "$5", "Order")));
        RecyclerView cards = multiple.findViewById(R.id.action_card_list);
        RecyclerView hatButtons = cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_item_actions);
        // Hat's button list holds two items although its JSON has one action, matching Shoe's two.
        assertEquals(2, hatButtons.getAdapter().getItemCount());

        View single = card(activity, "Our phone");
        assertTrue(shown(single).containsAll(Arrays.asList("Our phone", "Phone", "$300", "Add")));
        // The single-product card shows one carousel page per element, e1 and e2, and the Add tap
        // carries the id of the first page, e1.
        assertEquals(2, ((RecyclerView) single.findViewById(R.id.card_carousel_list)).getAdapter().getItemCount());
        tap(single, "Add");
        assertEquals("e1", ((ActionData) handled.get(0)[0]).id);
    }

    @Test
    public void aBotCardWithoutPagesRunsItsButtonAndColoursAResultWithoutText() {
        ClientActionRegistry.registerActions("call_back");
        message("m1", 32, "Call us", "{\"display_card\":{\"type\":\"single-product\",\"title\":\"Support\","
                + "\"actions\":[{\"type\":\"client_action\",\"label\":\"Call\",\"name\":\"c\",\"clientaction_name\":\"call_back\"}]}}");
        ChatActivity activity = open();
        View card = card(activity, "Call us");
        tap(card, "Call");
        // Without elements the action carries no page id. onSuccess without a message then colours
        // the button label itself green.
        assertNull(((ActionData) handled.get(0)[0]).id);
        ((SalesIQCustomActionListener) handled.get(0)[1]).onSuccess();
        layout(activity);
        assertEquals(Color.GREEN, text(card, "Call").getCurrentTextColor());
    }

    @Test
    public void aRecycledCardShowsNothingOfTheCardBefore() {
        ClientActionRegistry.registerActions("recycle_buy");
        String buy = "[{\"type\":\"client_action\",\"label\":\"Buy\",\"name\":\"b\",\"clientaction_name\":\"recycle_buy\"}]";
        message("m1", 10, "Links", "{\"display_card\":{\"type\":\"links\",\"actions\":" + buy + "}}");
        message("m2", 8, "Picture", "{\"display_card\":{\"type\":\"images\",\"image\":\"https://example.com/a.png\"}}");
        message("m3", 35, "Choose", "{\"display_card\":{\"type\":\"suggestions\",\"phrases\":[{\"text\":\"Yes\"}]}}");
        message("m4", 32, "Product", "{\"display_card\":{\"type\":\"single-product\",\"elements\":[{\"id\":\"e1\"}],\"actions\":" + buy + "}}");
        message("m5", 33, "Cards", "{\"display_card\":{\"type\":\"multiple-product\",\"elements\":[{\"id\":\"p1\",\"title\":\"Shoe\",\"actions\":" + buy + "},{\"id\":\"p2\",\"title\":\"Hat\"}]}}");
        ChatActivity activity = open();
        RecyclerView cards = card(activity, "Cards").findViewById(R.id.action_card_list);
        View shoe = cards.getChildAt(0);
        // Binding Shoe's view holder to Hat's position must leave only "Hat" visible, with none of
        // Shoe's buttons.
        cards.getAdapter().onBindViewHolder(cards.getChildViewHolder(shoe), 1);
        layout(activity);
        assertEquals(Arrays.asList("Hat"), shown(shoe));

        // The other messages are stored again without their buttons, image, options and pages.
        ContentValues bare = new ContentValues();
        bare.put("MSGMETA", "{\"display_card\":{\"type\":\"links\"}}");
        // m1, m2 and m4 keep only a bare links card and m3 loses its card data; after the refresh
        // no buttons, image, options or carousel pages of the earlier binding may remain.
        resolver.update(MessageContract.MESSAGES, bare, "MSGID IN ('m1','m2','m4')", null);
        bare.putNull("MSGMETA");
        resolver.update(MessageContract.MESSAGES, bare, "MSGID='m3'", null);
        ChatManager.refresh();
        layout(activity);
        assertEquals(View.GONE, card(activity, "Links").findViewById(R.id.action_card_buttons_container).getVisibility());
        assertEquals(View.GONE, card(activity, "Picture").findViewById(R.id.rich_thumbnail).getVisibility());
        assertFalse(shown(card(activity, "Choose")).contains("Yes"));
        View product = card(activity, "Product");
        assertFalse(shown(product).contains("Buy"));
        assertEquals(0, ((RecyclerView) product.findViewById(R.id.card_carousel_list)).getChildCount());
    }

    @Test
    public void articleLinkOpensTheArticle() {
        // Each article entry maps the article id to its title, so the tap must start
        // ArticlesActivity with article_id "a42".
        message("m1", 22, "Read this", "{\"display_card\":{\"type\":\"articles\",\"description\":\"From our help center\",\"articles\":[{\"a42\":\"Paying by card\"}]}}");
        ChatActivity activity = open();
        screenshot(activity, "card-articles");
        View card = card(activity, "Read this");
        assertTrue(shown(card).containsAll(Arrays.asList("Read this", "From our help center", "Paying by card")));
        tap(card, "Paying by card");
        Intent started = nextStarted();
        assertEquals(ArticlesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a42", started.getStringExtra("article_id"));
    }

    @Test
    public void videoCardShowsItsLinkPreviewAndOpensTheVideo() {
        ClientActionRegistry.registerActions("video_rate");
        message("m1", 39, "Watch", "{\"display_card\":{\"type\":\"video\",\"url\":\"https://videos.example.com/v/1\",\"link_info\":{\"title\":\"Getting started\"},"
                + "\"actions\":[{\"type\":\"client_action\",\"label\":\"Ghost\",\"name\":\"g1\",\"clientaction_name\":\"video_none1\"},"
                + "{\"type\":\"client_action\",\"label\":\"Ghost2\",\"name\":\"g2\",\"clientaction_name\":\"video_none2\"},"
                + "{\"type\":\"client_action\",\"label\":\"Rate\",\"name\":\"r\",\"clientaction_name\":\"video_rate\"}]}}");
        ChatActivity activity = open();
        screenshot(activity, "card-video");
        View card = card(activity, "Watch");
        // The preview shows the link's host and title. Only the registered video_rate action
        // shows, and the thumbnail tap opens the video url.
        assertTrue(shown(card).containsAll(Arrays.asList("Watch", "videos.example.com", "Getting started", "Rate")));
        assertFalse(shown(card).contains("Ghost") || shown(card).contains("Ghost2"));
        card.findViewById(R.id.rich_thumbnail).performClick();
        assertEquals("https://videos.example.com/v/1", nextStarted().getDataString());
    }

    @Test
    public void suggestionTapAnswersWithTheOption() {
        message("m1", 35, "Shall we go on?", "{\"display_card\":{\"type\":\"suggestions\",\"phrases\":[{\"text\":\"Yes\"},{\"text\":\"No\"}]}}");
        ChatActivity activity = open();
        screenshot(activity, "card-suggestions");
        tap(card(activity, "Shall we go on?"), "No");
        // The tap stores a visitor answer with text "No", whose card data has the type "drop-down"
        // and the value "No".
        Hashtable answer = answer("No");
        assertEquals("drop-down", answer.get("type"));
        assertEquals("No", answer.get("value"));
    }

    @Test
    public void locationCardOpensTheMap() {
        message("m1", 24, "MG Road", "{\"card_data\":{\"type\":\"location\",\"value\":{\"lat\":\"12.97\",\"lng\":\"77.6\",\"image\":\"\"}}}");
        ChatActivity activity = open();
        screenshot(activity, "card-location");
        View card = card(activity, "MG Road");
        tap(card, "MG Road");
        // The map link is built from the message text and the coordinates as q=text@lat,lng, with
        // the space in "MG Road" encoded as "+".
        assertEquals("https://maps.google.com/maps?q=MG+Road@12.97,77.6", nextStarted().getDataString());
    }

    @Test
    public void buttonAndChatRequestRows() {
        message("m1", 31, "Start a new chat?", null);
        ChatActivity activity = open();
        assertTrue(shown(card(activity, "Start a new chat?")).contains(activity.getString(R.string.CHAT_REQUEST_SUBTITLE)));
        // All messages are deleted so that the button message with no text is the only row and is
        // found by the BUTTON_TITLE string.
        resolver.delete(MessageContract.MESSAGES, null, null);
        message("m2", 26, null, null);
        ChatManager.refresh();
        screenshot(activity, "card-buttons");
        View button = card(activity, activity.getString(R.string.BUTTON_TITLE));
        assertEquals(View.VISIBLE, button.findViewById(R.id.CHAT_REQUEST_ACTION_AREA).getVisibility());
    }

    @Test
    public void userCardShowsTheOperatorAndATapAnswersWithItsAction() {
        // The card shows the name "aLICE" as "Alice", and a tap stores a visitor answer whose text
        // is the action "chat_alice" and whose type is "action".
        message("m1", 37, null, "{\"resource_type\":\"user\",\"name\":\"aLICE\",\"message\":\"alice@example.com\",\"action\":\"chat_alice\",\"operator_details\":{\"name\":\"AL\",\"id\":\"op1\"}}");
        ChatActivity activity = open();
        screenshot(activity, "card-user");
        View card = card(activity, "Alice");
        assertTrue(shown(card).containsAll(Arrays.asList("alice@example.com", "AL")));
        tap(card, "Alice");
        assertEquals("action", answer("chat_alice").get("type"));
    }
}
