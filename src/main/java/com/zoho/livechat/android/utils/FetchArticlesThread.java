/*
 * Refreshes the stored help articles on a background thread. run() builds the path from the screen
 * name, the limit and an optional encoded category, and fetch() does the GET and returns the
 * answer's "data" array. The category's rows are then deleted and rebuilt through the content
 * provider, and only after every row is written does run() set the loaded flag and post the
 * broadcast. fetch() and sendArticlesBroadcast() are static so FetchCategoriesThread reuses the
 * same request and notification path. Any failure ends the run in a single catch that only logs.
 */
package com.zoho.livechat.android.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.store.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the help articles of one category (all articles when the category is null) from the
 * chat server, replaces that category's stored articles with them, marks them loaded and sends
 * the "receivearticles" broadcast.
 */
public class FetchArticlesThread extends Thread {

    private final String categoryId;
    private final int limit;

    public FetchArticlesThread(String categoryId, int limit) {
        this.categoryId = categoryId;
        this.limit = limit;
    }

    @Override
    public void run() {
        try {
            // With a limit of 20 this gives "/visitor/v2/<screen name>/articles?limit=20"; the
            // limit is an int field, so it is always sent.
            String path = String.format("/visitor/v2/%1$s/articles?limit=%2$d", ChatUtils.getScreenName(), limit);
            if (categoryId != null) {
                // Encoded so that characters such as spaces or "&" in an id cannot break the
                // query: "a b" is sent as "a+b".
                path += "&category_id=" + URLEncoder.encode(categoryId, "UTF-8");
            }
            // Fetched before anything is deleted, so a network, status or JSON failure leaves the
            // stored articles as they were.
            JSONArray data = fetch(path);
            ContentResolver resolver = ChatManager.ensureInitialized().getContext().getContentResolver();
            if (categoryId != null) {
                // Only that category's rows are replaced; the all-articles fetch below clears the
                // whole table instead.
                resolver.delete(MessageContract.ARTICLES, "CATEGORY_ID=?", new String[]{categoryId});
            } else {
                resolver.delete(MessageContract.ARTICLES, null, null);
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject article = data.getJSONObject(i);
                ContentValues values = new ContentValues();
                // The id is required: a missing one throws, which ends the run keeping the rows
                // inserted so far, with no loaded flag and no broadcast.
                values.put("ARTICLE_ID", article.getString("id"));
                // Absent optional text fields are stored as null here, and absent counts and times
                // below as 0.
                values.put("CATEGORY_ID", article.optString("category_id", null));
                values.put("CATEGORY_NAME", article.optString("category_name", null));
                values.put("VISITORS_VIEWED", article.optInt("viewed"));
                values.put("LIKES", article.optInt("likes"));
                values.put("DISLIKES", article.optInt("dislikes"));
                values.put("DEPT_ID", article.optString("department_id", null));
                values.put("CTIME", article.optLong("created_time"));
                values.put("MTIME", article.optLong("modified_time"));
                values.put("ARTICLE_MESSAGE", article.optString("title"));
                // Every refreshed row starts unrated, since the delete above dropped any earlier
                // row for the same article.
                values.put("RATED_TYPE", 0);
                values.put("ARTICLE_INFO", article.optString("content"));
                resolver.insert(MessageContract.ARTICLES, values);
            }
            // A null category is stored under "articles_loaded_null", which is the key
            // areArticlesLoaded(null) reads.
            FormStorage.setArticlesLoaded(categoryId);
            sendArticlesBroadcast();
        } catch (Exception e) {
            // Nothing is broadcast on failure, so listeners only hear of successful refreshes.
            ChatUtils.logException(e);
        }
    }

    /**
     * GETs the server path and returns the "data" array of its JSON answer; any other answer
     * throws.
     */
    static JSONArray fetch(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + path).openConnection();
        // 30 * 1000 ms is 30 seconds, applied separately to connecting and to each read.
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        // getResponseCode() sends the request; any status other than 200, such as 204 or 404,
        // becomes an exception.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("Articles: " + path + " answered " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Reads until read() returns -1 at end of stream, buffering the whole body in memory
            // before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // getJSONArray throws when "data" is missing or not an array, so callers see that as a
        // failed fetch.
        return new JSONObject(body.toString("UTF-8")).getJSONArray("data");
    }

    /**
     * Sent from the main thread: the screens start a fetch before they register for its broadcast
     * in the same main-thread pass, so a fast answer is not lost.
     */
    static void sendArticlesBroadcast() {
        // Both fetch threads send this same intent, so a receiver cannot tell from it whether
        // articles or categories changed.
        final Intent intent = new Intent("receivearticles");
        intent.putExtra("message", "articles");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(intent);
            }
        });
    }
}
