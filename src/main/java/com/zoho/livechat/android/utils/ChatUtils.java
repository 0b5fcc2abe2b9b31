package com.zoho.livechat.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ArticleCategory;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.activities.ChatActivity;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shared helpers of the chat: logging, reading values out of parsed JSON maps, and text and
 * drawable helpers.
 */
public class ChatUtils {

    public static void logException(Exception e) {
        // String.valueOf makes a null exception message log as "null".
        Log.e(UiUtils.getLogTag(), String.valueOf(e.getMessage()), e);
    }

    public static void log(String message) {
        Log.d(UiUtils.getLogTag(), String.valueOf(message));
    }

    /**
     * Opens the link in the app that views it (e.g. the browser), when there is one.
     */
    public static void openUrl(String url) {
        Context context = ChatManager.ensureInitialized().getContext();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // The context here need not be an activity, and starting an activity from a non-activity
        // context needs NEW_TASK.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the link, nothing opens and no exception is thrown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * A map value as text; null and JSON null give "" so callers can use the result directly.
     */
    public static String toStringValue(Object value) {
        // JSONObject.NULL is one shared object, so comparing by identity finds it.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /**
     * A number or numeric text as int; anything else gives 0.
     */
    public static int getInteger(Object value) {
        // Values beyond the int range wrap around. For example, 4294967297 becomes 1.
        return (int) getLong(value);
    }

    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = toStringValue(value).trim();
        try {
            // Whole numbers such as " 42 " are read exactly after trimming.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // not a whole number: try a decimal one
        }
        try {
            // Decimal text is truncated toward zero: "12.9" gives 12 and "-2.5" gives -2. Text
            // that is not a number, and "", give 0.
            return (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for Boolean.TRUE, the text "true" (any case) and non-zero numbers.
     */
    public static boolean getBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        // Any other text is false, including "1" and "yes". Only the number 1, not the text "1",
        // counts as true.
        return Boolean.parseBoolean(toStringValue(value).trim());
    }

    /**
     * An optional minus sign, digits, and optional decimals.
     */
    public static boolean isNumeric(String text) {
        // The whole string must match, so "1.", ".5", "+1" and null are all false.
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Turns the entities written by {@link #escapeHtml(String)} back into characters.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        // "&amp;" is replaced last, so "&amp;lt;" gives "&lt;" and not "<". Exactly one level of
        // escaping is undone.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Escapes &lt;, &gt;, &amp;, quotes and apostrophes, so the text shows as written when it is
     * rendered as HTML.
     */
    public static String escapeHtml(String text) {
        return TextUtils.htmlEncode(text);
    }

    /**
     * Opens the soft keyboard for the focused field.
     */
    public static void showKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A copy of the drawable resource tinted with the given colour.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(color);
        return drawable;
    }

    /**
     * Draws the theme's touch feedback (selectableItemBackground) over the layout, so its own
     * background colour stays. Views have a foreground from Marshmallow on; older versions show
     * no feedback.
     */
    public static void applyClickEffect(LinearLayout layout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue value = new TypedValue();
            layout.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            layout.setForeground(ContextCompat.getDrawable(layout.getContext(), value.resourceId));
        }
    }

    /*
     * The visitor's session values, kept in the app preferences under the key in each getter; null
     * when not stored.
     */

    /** The portal's screen name, the first part of the server paths. */
    public static String getScreenName() {
        return UiUtils.getPreferences().getString("screenname", null);
    }

    public static String getAppKey() {
        return UiUtils.getPreferences().getString("appkey", null);
    }

    public static String getAccessKey() {
        return UiUtils.getPreferences().getString("accesskey", null);
    }

    public static String getVisitorName() {
        return UiUtils.getPreferences().getString("visitorname", null);
    }

    public static String getAnnonId() {
        return UiUtils.getPreferences().getString("annonid", null);
    }

    public static String getUvid() {
        return UiUtils.getPreferences().getString("uvid", null);
    }

    public static String getEmbedName() {
        return UiUtils.getPreferences().getString("embedname", null);
    }

    public static String getLsid() {
        return UiUtils.getPreferences().getString("lsid", null);
    }

    public static String getAvuid() {
        return UiUtils.getPreferences().getString("avuid", null);
    }

    public static String getCvuid() {
        return UiUtils.getPreferences().getString("cvuid", null);
    }

    public static String getZldp() {
        return UiUtils.getPreferences().getString("_zldp", null);
    }

    /** Whether the conversation context is kept between visits ("keepcontext", default true). */
    public static boolean shouldKeepContext() {
        return UiUtils.getPreferences().getBoolean("keepcontext", true);
    }

    /**
     * Adds the headers every chat server call carries.
     */
    public static HttpURLConnection configureConnection(HttpURLConnection connection) {
        // The same connection is returned, so the call can be chained.
        connection.setRequestProperty("X-SIQ-Channel", "android");
        connection.setRequestProperty("Content-Type", "application/json");
        return connection;
    }

    /**
     * A byte count given as text, in the largest unit it reaches: "512" gives "512 B", "2048"
     * gives "2.0 KB".
     */
    public static CharSequence formatFileSize(String bytes) {
        // Text that is not a number counts as 0 and gives "0 B".
        double value = getLong(bytes);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // For example, 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". Units stop at GB, so 2 TB
        // shows as "2048.0 GB". Locale.US keeps the decimal point a dot.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return (unit == 0 ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value)) + " " + units[unit];
    }

    /** The visitor's chat session id (preference "sessionid"), or null. */
    public static String getSessionId() {
        return UiUtils.getPreferences().getString("sessionid", null);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        // The int versionCode is deprecated on newer platforms in favour of a long one.
        return getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static String getPlatform() {
        return "Android";
    }

    private static PackageInfo getPackageInfo() {
        Context context = ChatManager.ensureInitialized().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not expected. It is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The sender id as compared between rows; a missing sender is "". */
    public static String normalizeSender(String sender) {
        return sender == null ? "" : sender;
    }

    /** Whether rows show the sender's avatar (preference "avatar_enabled", default true). */
    public static boolean isAvatarEnabled() {
        return UiUtils.getPreferences().getBoolean("avatar_enabled", true);
    }

    /** Whether sender names are shown as sent, translated (preference "translation_enabled"). */
    public static boolean isTranslationEnabled() {
        return UiUtils.getPreferences().getBoolean("translation_enabled", false);
    }

    /** True when the text holds no HTML markup. */
    public static boolean isPlainText(String text) {
        // (?s) lets "." match line breaks, so a tag anywhere in multi-line text counts. Any
        // "<...>" counts as markup, so "1 <2> 3" is not plain.
        return text == null || !text.matches("(?s).*<[^>]+>.*");
    }

    /** Names and labels as the server sends them; the app holds no translations for them. */
    public static String getLocalized(String text) {
        return text;
    }

    /** The name shown for a sender that has none. */
    public static String getDefaultName(Context context, int senderType) {
        return context.getString(R.string.livechat_default_sender);
    }

    /** The localized "today" for a time of today, else the date. */
    public static String formatDate(Context context, long time) {
        // The same day is found by comparing yyyyMMdd strings in the default time zone. Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        if (day.format(time).equals(day.format(System.currentTimeMillis()))) {
            return context.getString(R.string.livechat_today);
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(time);
    }

    public static String formatTime(long time) {
        // A 12-hour clock with am/pm, in the device locale.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(time);
    }

    /** The file as a URI string for the image loader. */
    public static String getFileUri(File file) {
        return Uri.fromFile(file).toString();
    }

    /** Whether the activity can still show changes (not finishing or destroyed). */
    public static boolean isActivityValid(ChatActivity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A video file's length as m:ss; throws when the file cannot be read as media. */
    public static String getVideoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        // The duration metadata is in milliseconds. 125400 ms gives 125 s, shown as "2:05".
        // Minutes are not capped, so an hour shows "60:00".
        long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        return seconds / 60 + ":" + String.format(Locale.US, "%02d", seconds % 60);
    }

    /** The text of a chat rating: 1 happy, 2 neutral, 3 sad. */
    public static CharSequence getRatingText(Context context, int rating) {
        int[] texts = {R.string.livechat_rated_happy, R.string.livechat_rated_neutral, R.string.livechat_rated_sad};
        // rating must be 1 to 3. Anything else throws ArrayIndexOutOfBoundsException.
        return context.getString(texts[rating - 1]);
    }

    public static CharSequence getFeedbackText(ChatBlock block, Context context) {
        return context.getString(R.string.livechat_feedback_thanks);
    }

    public static CharSequence getRatePromptText(ChatBlock block, Context context) {
        if (block != null && block.getAttenderName() != null) {
            return context.getString(R.string.livechat_rate_chat_with, block.getAttenderName());
        }
        return context.getString(R.string.livechat_rate_chat);
    }

    /**
     * Asks the visitor to rate the chat; the rating is stored on the chat's status rows, which
     * then show it.
     */
    public static void openFeedback(final Context context, final ChatBlock block) {
        if (block == null) {
            return;
        }
        // Choices are listed in rating order, so which + 1 is the rating.
        CharSequence[] choices = {getRatingText(context, 1), getRatingText(context, 2), getRatingText(context, 3)};
        new AlertDialog.Builder(context).setTitle(getRatePromptText(block, context)).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentValues values = new ContentValues();
                // The META of every row of the chat with TYPE 25 is replaced by one holding only
                // the rating.
                values.put("META", new MessageMeta(which + 1, null).toString());
                context.getContentResolver().update(MessageContract.MESSAGES, values, "CHATID=? AND TYPE=25", new String[]{block.getChatId()});
                // Makes the chat rows redraw with the stored rating.
                ChatManager.refresh();
            }
        }).show();
    }

    /*
     * Home screen: the portal's settings (app preferences, key in each getter), the visitor's
     * chats and the help articles kept in the chat store.
     */

    public static boolean isArticlesEnabled() {
        return UiUtils.getPreferences().getBoolean("articles_enabled", true);
    }

    /**
     * Whether there are article categories: some are stored, or none were fetched yet (the
     * category screen fetches them).
     */
    public static boolean hasArticleCategories() {
        // Before the first fetch this is true, so the articles entry shows and opening it fetches
        // the categories.
        return !FormStorage.areCategoriesLoaded() || !getArticleCategories().isEmpty();
    }

    public static String getArticlesTitle() {
        return UiUtils.getPreferences().getString("articles_title", ChatManager.ensureInitialized().getContext().getString(R.string.articles_title));
    }

    public static boolean isChatEnabled() {
        return UiUtils.getPreferences().getBoolean("chat_enabled", true);
    }

    public static boolean isChatHidden() {
        return UiUtils.getPreferences().getBoolean("chat_hidden", false);
    }

    public static boolean isChatAllowed() {
        return UiUtils.getPreferences().getBoolean("chat_allowed", true);
    }

    /** Whether the visitor's conversations are listed (the conversations tab). */
    public static boolean isConversationEnabled() {
        return UiUtils.getPreferences().getBoolean("conversation_enabled", true);
    }

    public static boolean isProactiveChatActive() {
        return UiUtils.getPreferences().getBoolean("proactive_chat_active", false);
    }

    /** Seconds a chat may wait in the queue before it ends as missed; 0 = no limit. */
    public static long getQueueWaitTime() {
        return UiUtils.getPreferences().getLong("queue_wait_time", 0);
    }

    /** Seconds left of the queue wait for a chat queued at queueStartTime (epoch ms). */
    public static int getRemainingSeconds(long queueStartTime, int waitSeconds) {
        // For example, a 300 s wait queued 120000 ms before gives 180. The result goes negative
        // once the wait has passed.
        return (int) (waitSeconds - (SessionManager.getTimeSinceLastSync() - queueStartTime) / 1000);
    }

    /** Seconds since the chat's first stored message; 0 when it has none. */
    public static int getElapsedTime(String chatId) {
        Cursor cursor = ChatManager.ensureInitialized().getContext().getContentResolver().query(MessageContract.MESSAGES,
                new String[]{"MIN(STIME)"}, "CHATID=?", new String[]{chatId}, null);
        try {
            // MIN over no rows gives one null row, which reads as 0, so a chat with no messages
            // gives 0.
            long start = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            return start > 0 ? (int) ((SessionManager.getTimeSinceLastSync() - start) / 1000) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The visitor's chats, newest first. */
    public static ArrayList<ChatBlock> getChats() {
        ArrayList<ChatBlock> chats = new ArrayList<>();
        Cursor cursor = ChatManager.ensureInitialized().getContext().getContentResolver().query(MessageContract.CONVERSATIONS, null, null, null, "LASTMSGTIME DESC");
        try {
            while (cursor.moveToNext()) {
                chats.add(new ChatBlock(cursor));
            }
        } finally {
            cursor.close();
        }
        return chats;
    }

    /** The newest chat that is not closed (status 3) or missed (4), or null. */
    public static ChatBlock getOpenChat() {
        // getChats lists newest first, so the first match is the newest open chat.
        for (ChatBlock chat : getChats()) {
            if (canOpenChat(chat)) {
                return chat;
            }
        }
        return null;
    }

    public static boolean canOpenChat(ChatBlock chat) {
        // null is never openable.
        return chat != null && chat.getStatus() != 3 && chat.getStatus() != 4;
    }

    public static ArrayList<ArticleCategory> getArticleCategories() {
        ArrayList<ArticleCategory> categories = new ArrayList<>();
        Cursor cursor = ChatManager.ensureInitialized().getContext().getContentResolver().query(MessageContract.CATEGORIES, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                categories.add(new ArticleCategory(cursor));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    /** The stored articles of a category; all articles for a null category. */
    public static ArrayList<HelpArticle> getArticles(String categoryId) {
        return categoryId == null ? queryArticles(null, null) : queryArticles("CATEGORY_ID=?", new String[]{categoryId});
    }

    public static HelpArticle getArticle(String articleId) {
        ArrayList<HelpArticle> articles = queryArticles("ARTICLE_ID=?", new String[]{articleId});
        // If several rows share the id, the one with the lowest _id is returned.
        return articles.isEmpty() ? null : articles.get(0);
    }

    /** The articles the visitor opened last, newest first (ids kept in "recent_articles"). */
    public static ArrayList<HelpArticle> getRecentArticles() {
        ArrayList<HelpArticle> articles = new ArrayList<>();
        for (String id : getRecentArticleIds()) {
            HelpArticle article = getArticle(id);
            if (article != null) {
                articles.add(article);
            }
        }
        return articles;
    }

    /** Puts the article first in the recent list, which keeps five. */
    public static void addRecentArticle(String articleId) {
        ArrayList<String> ids = getRecentArticleIds();
        // Removing the id first keeps it from appearing twice. For example, [a,b,c,d,e] plus c
        // gives [c,a,b,d,e], and then plus f gives [f,c,a,b,d], dropping e.
        ids.remove(articleId);
        ids.add(0, articleId);
        UiUtils.getPreferences().edit().putString("recent_articles", TextUtils.join(",", ids.subList(0, Math.min(5, ids.size())))).apply();
    }

    private static ArrayList<String> getRecentArticleIds() {
        String ids = UiUtils.getPreferences().getString("recent_articles", "");
        // "".split(",") would give [""], so an empty preference is mapped to an empty list.
        return ids.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    private static ArrayList<HelpArticle> queryArticles(String selection, String[] args) {
        ArrayList<HelpArticle> articles = new ArrayList<>();
        Cursor cursor = ChatManager.ensureInitialized().getContext().getContentResolver().query(MessageContract.ARTICLES, null, selection, args, "_id");
        try {
            while (cursor.moveToNext()) {
                articles.add(new HelpArticle(cursor));
            }
        } finally {
            cursor.close();
        }
        return articles;
    }

    /**
     * The image at the url (file, content, drawable:// or web; through the image loader, so it
     * comes from its caches when it has it) tinted with the colour; null when it can't be loaded.
     */
    public static Drawable loadIcon(Context context, String url, int tint) {
        // Loads synchronously, blocking the calling thread until the image is decoded or fails.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTint(tint);
        return drawable;
    }
}
