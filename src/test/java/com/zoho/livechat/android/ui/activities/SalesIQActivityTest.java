/*
 * Tests the home screen SalesIQActivity with Robolectric: its tabs, conversation rows, the
 * category-to-article flow, loading and empty states, and starting a chat over a push connection.
 * Before each test, a local ChatServer is started and the server URL preference points at it.
 * After each test, the server is stopped and the push connection is dropped. Fetches answer on the
 * server's threads, so tests hold them with a latch or semaphore and then use waitFor, which
 * advances the main looper and polls. The row helper waits for a list's first holder, and
 * assertStarted consumes the next started Intent.
 */
package com.zoho.livechat.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.network2.PexConnectionTest;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.adapters.ChatTabsAdapter;
import com.zoho.livechat.android.ui.fragments.ConversationsFragment;
import com.zoho.livechat.android.ui.host.ArticleListFragment;
import com.zoho.livechat.android.ui.host.ArticlesHostFragment;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.FormStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ChatServer;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SalesIQActivityTest {

    /**
     * The wildcard matches the categories path for any screen name.
     */
    private static final String CATEGORIES = "/visitor/v2/*/articles/categories";
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start();
        UiUtils.getPreferences().edit().putString(ApiConfig.KEY_SERVER_URL, server.getUrl()).commit();
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop();
        // Dropping the push connection here keeps a connection opened by one test from carrying
        // into the next.
        PexConnectionTest.dropConnection();
    }

    @Test
    public void startsWithTheAppTitle() {
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tabsHoldConversationsThenArticles() {
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.home_pager);
        ChatTabsAdapter tabs = (ChatTabsAdapter) pager.getAdapter();
        // Conversations is page 0 and articles is page 1.
        assertEquals(2, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof ConversationsFragment);
        assertTrue(tabs.getItem(1) instanceof ArticlesHostFragment);
        activity.findViewById(R.id.home_tab_articles).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Without the conversations tab the articles are the only page and the tab row hides.
        UiUtils.getPreferences().edit().putBoolean("conversation_enabled", false).commit();
        activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        pager = activity.findViewById(R.id.home_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((ChatTabsAdapter) pager.getAdapter()).getItem(0) instanceof ArticlesHostFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.home_tabs).getVisibility());
    }

    @Test
    public void tappingAConversationOpensItsChat() {
        ContentValues chat = new ContentValues();
        chat.put("CHATID", "chat-7");
        chat.put("STATUS", 2);
        chat.put("ATTENDER_NAME", "Anna");
        chat.put("LASTMSG", "See you soon");
        chat.put("LASTMSGTIME", System.currentTimeMillis());
        // Only CHATID, STATUS, attender and last-message columns are stored. The row's title comes
        // from ATTENDER_NAME and its message line from LASTMSG.
        ChatManager.ensureInitialized().getContext().getContentResolver().insert(MessageContract.CONVERSATIONS, chat);
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();

        View row = row(activity, R.id.conversations_list);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.chat_item_title)).getText().toString());
        assertEquals("See you soon", ((TextView) row.findViewById(R.id.chat_item_message)).getText().toString());
        row.performClick();
        // The chat is opened with its CHATID in the "chid" extra.
        assertStarted(activity, ChatActivity.class, "chid", "chat-7");
    }

    @Test
    public void categoryThenArticleOpensTheArticle() {
        server.put(CATEGORIES, "{\"data\":[{\"id\":\"c1\",\"name\":\"Billing\",\"count\":1}]}");
        // The query string is part of the path, so this answer serves only the list for category
        // c1, the category tapped below.
        server.put("/visitor/v2/*/articles?category_id=c1", "{\"data\":[{\"id\":\"a1\",\"category_id\":\"c1\",\"title\":\"Change your plan\",\"content\":\"From the Billing page.\",\"viewed\":5,\"likes\":1}]}");
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        activity.findViewById(R.id.home_tab_articles).performClick();

        View category = row(activity, R.id.item_list);
        assertEquals("Billing", ((TextView) category.findViewById(R.id.category_title)).getText().toString());
        category.performClick();
        View article = row(activity, R.id.item_list);
        // On the article list, the action bar title changes to the chosen category's name.
        assertEquals("Billing", activity.getSupportActionBar().getTitle());
        // Article rows reuse the category_title view id for their title.
        assertEquals("Change your plan", ((TextView) article.findViewById(R.id.category_title)).getText().toString());
        article.performClick();
        Intent intent = assertStarted(activity, ArticlesActivity.class, "article_id", "a1");

        // The started Intent is reused as is, so the article id extra drives what ArticlesActivity
        // shows.
        ArticlesActivity articleScreen = Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
        assertEquals("Change your plan", ((TextView) articleScreen.findViewById(R.id.article_title)).getText().toString());
        assertEquals("From the Billing page.", ((TextView) articleScreen.findViewById(R.id.article_content)).getText().toString());
    }

    @Test
    public void fetchedCategoriesReplaceTheProgressBar() {
        final CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks the server's answer for up to 10 s until the latch is counted down,
        // which keeps the screen in its loading state meanwhile.
        server.handle(CATEGORIES, (method, query, body) -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ChatServer.Answer(200, "{\"data\":[{\"id\":\"c1\",\"name\":\"Billing\",\"count\":3}]}");
        });
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        activity.findViewById(R.id.home_tab_articles).performClick();
        // While the fetch is held, the progress bar shows and the categories view stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.categories_scroll_view).getVisibility());

        // Releasing the latch lets the answer through, and row() then polls until the list shows
        // its first item.
        answer.countDown();
        View category = row(activity, R.id.item_list);
        // The count 3 from the answer renders as "3 articles".
        assertEquals("3 articles", ((TextView) category.findViewById(R.id.category_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // A successful fetch also caches the one category in ChatUtils and sets the loaded flag in
        // FormStorage.
        assertEquals(1, ChatUtils.getArticleCategories().size());
        assertTrue(FormStorage.areCategoriesLoaded());
    }

    @Test
    public void listsFetchedWhilePausedShowOnResume() {
        // Both handlers share one semaphore with no permits. Each answerWhilePaused call releases
        // one permit, so the categories fetch answers during the first call and the article fetch
        // started by the tap answers during the second.
        Semaphore gate = new Semaphore(0);
        server.handle(CATEGORIES, (method, query, body) -> {
            gate.acquireUninterruptibly();
            return new ChatServer.Answer(200, "{\"data\":[{\"id\":\"c1\",\"name\":\"Billing\",\"count\":1}]}");
        });
        server.handle("/visitor/v2/*/articles?category_id=c1", (method, query, body) -> {
            gate.acquireUninterruptibly();
            return new ChatServer.Answer(200, "{\"data\":[{\"id\":\"a1\",\"category_id\":\"c1\",\"title\":\"Change your plan\"}]}");
        });
        ActivityController<SalesIQActivity> home = Robolectric.buildActivity(SalesIQActivity.class).setup();
        home.get().findViewById(R.id.home_tab_articles).performClick();
        answerWhilePaused(home, gate);
        row(home.get(), R.id.item_list).performClick();
        answerWhilePaused(home, gate);
        // The article list that arrived while the screen was paused must still show after resume.
        assertEquals("Change your plan", ((TextView) row(home.get(), R.id.item_list).findViewById(R.id.category_title)).getText().toString());
    }

    // Lets one held fetch answer while the screen is paused, and resumes it once the fetch's
    // broadcast has gone out unheard.
    private static void answerWhilePaused(ActivityController<SalesIQActivity> home, Semaphore gate) {
        // A one-element array lets the anonymous receiver record that the broadcast arrived.
        boolean[] sent = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = true;
            }
        };
        // The receiver is registered before the permit is released, so the "receivearticles"
        // broadcast cannot go out before anyone listens for it.
        LocalBroadcastManager.getInstance(home.get()).registerReceiver(receiver, new IntentFilter("receivearticles"));
        // Pausing before the release means the fetch's result is delivered while the screen is not
        // resumed.
        home.pause();
        gate.release();
        waitFor(() -> sent[0]);
        // The receiver is removed before resuming, so a later call's new receiver hears only its
        // own broadcast.
        LocalBroadcastManager.getInstance(home.get()).unregisterReceiver(receiver);
        home.resume();
    }

    @Test
    public void emptyArticlesOfferChatOrSayItIsUnavailable() {
        // An empty category list leads the articles tab to its empty state.
        server.put(CATEGORIES, "{\"data\":[]}");
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        activity.findViewById(R.id.home_tab_articles).performClick();
        View empty = activity.findViewById(R.id.empty_state_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        TextView chatButton = activity.findViewById(R.id.chat_button_text);
        assertEquals(activity.getString(R.string.articles_start_chat), chatButton.getText().toString());
        activity.findViewById(R.id.chat_button).performClick();
        // With no chat stored yet, the chat button opens ChatActivity on the id "temp_chid".
        assertStarted(activity, ChatActivity.class, "chid", "temp_chid");

        // No open chat and no department available: the toast says chat can't be had.
        UiUtils.getPreferences().edit().putBoolean("embedstatus", false).commit();
        activity.findViewById(R.id.chat_button).performClick();
        assertEquals(activity.getString(R.string.chat_unavailable), ShadowToast.getTextOfLatestToast());

        // Once there are no categories, the articles tab lists the articles directly.
        activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ArticleListFragment.class.getName()));
    }

    @Test
    public void theChatButtonThenATypedQuestionStartsAChatOverThePushConnection() throws Exception {
        PushServer push = new PushServer();
        // The stand-in never answers: the join's timeout is set past this run, so no late FAILURE
        // write reaches another test.
        UiUtils.getPreferences().edit().putString(ApiConfig.KEY_PUSH_URL, push.getAddress()).putString("annonid", "an1").putString("visitorname", "Ann")
                .putString("appkey", "key1").putString("accesskey", "acc1").putString("screenname", "acme").putLong("timeout", Long.MAX_VALUE).commit();
        server.put(CATEGORIES, "{\"data\":[]}");
        SalesIQActivity home = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        home.findViewById(R.id.home_tab_articles).performClick();
        waitFor(() -> home.findViewById(R.id.empty_state_layout).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.chat_button).performClick();
        // The chat screen is built from the Intent the chat button started.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        EditText input = chat.get().findViewById(R.id.chat_input);

        // Blank text sends nothing and stays in the field.
        input.setText("  ");
        chat.get().findViewById(R.id.chat_send).performClick();
        assertEquals("  ", input.getText().toString());
        // Sending blank text must not create a chat row for temp_chid.
        assertNull(ChatProvider.INSTANCE.getChat(home.getContentResolver(), "temp_chid"));

        input.setText("Where is my invoice?");
        chat.get().findViewById(R.id.chat_send).performClick();
        // The first line on the push connection carries the app key as "x-appkey". The second line
        // is the join, whose "d" object holds the question, visitor name, annonid and msgid.
        assertEquals("key1", new JSONObject(push.nextLine(5000)).getString("x-appkey"));
        JSONObject join = new JSONObject(push.nextLine(5000)).getJSONObject("d");
        assertEquals("Where is my invoice?", join.getString("ques"));
        assertEquals("Ann", join.getString("name"));
        assertEquals("an1", join.getString("annonid"));
        // The join's msgid must equal the MSGID of the question stored under temp_chid, which ties
        // the server request to the local row.
        assertEquals(question(home).getMsgId(), join.getString("msgid"));
        assertEquals("Where is my invoice?", question(home).getText());
        waitFor(() -> question(home).getStatus() == MessageContract.MessageStatus.SENT.getValue());

        // The chat screen is closed before returning to the conversations tab.
        chat.close();
        home.findViewById(R.id.home_tab_conversations).performClick();
        View row = row(home, R.id.conversations_list);
        assertEquals("Where is my invoice?", ((TextView) row.findViewById(R.id.chat_item_title)).getText().toString());
        // The new chat's row shows the question as its title and the connecting text as its last
        // message.
        assertEquals(home.getString(R.string.chat_connecting), ((TextView) row.findViewById(R.id.chat_item_message)).getText().toString());
        push.close();
    }

    private static ChatMessage question(SalesIQActivity home) {
        // The typed question is the only message stored under temp_chid, so the first row is it.
        try (Cursor cursor = ChatProvider.INSTANCE.getMessages(home.getContentResolver(), "temp_chid")) {
            cursor.moveToFirst();
            return new ChatMessage(cursor);
        }
    }

    // The first row of the shown list of that id, once the main looper has laid it out.
    private static View row(SalesIQActivity activity, int listId) {
        // A one-element array lets the polling lambda hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            list[0] = activity.findViewById(listId);
            // isShown requires the list and all its ancestors to be visible, so a list on a hidden
            // page is not taken. A non-null holder at position 0 means at least one row is laid
            // out.
            return list[0] != null && list[0].isShown() && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0].findViewHolderForAdapterPosition(0).itemView;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The main looper runs first, so what a tap started has happened before the check.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Intent assertStarted(SalesIQActivity activity, Class<?> screen, String extra, String value) {
        // getNextStartedActivity removes the Intent it returns, so each started screen can be
        // checked once. If nothing was started, the Intent is null and the check throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }
}
