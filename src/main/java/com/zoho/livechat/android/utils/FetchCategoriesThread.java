/*
 * Refreshes the article categories on a background thread, reusing FetchArticlesThread's GET and
 * broadcast: it fetches the list, replaces every stored category row, then sets the loaded flag
 * and notifies.
 */
package com.zoho.livechat.android.utils;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.provider.MessageContract;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the help-article categories from the chat server, replaces the stored ones with them,
 * marks them loaded and sends the "receivearticles" broadcast.
 */
public class FetchCategoriesThread extends Thread {

    @Override
    public void run() {
        try {
            JSONArray data = FetchArticlesThread.fetch(String.format("/visitor/v2/%1$s/articles/categories", ChatUtils.getScreenName()));
            ContentResolver resolver = ChatManager.ensureInitialized().getContext().getContentResolver();
            // Reached only after the fetch succeeded, so a failed request keeps the old
            // categories.
            resolver.delete(MessageContract.CATEGORIES, null, null);
            for (int i = 0; i < data.length(); i++) {
                JSONObject category = data.getJSONObject(i);
                ContentValues values = new ContentValues();
                // A category without an id throws here, keeping the rows written so far and
                // skipping both the flag and the broadcast.
                values.put("CATEGORY_ID", category.getString("id"));
                values.put("CATEGORY_NAME", category.optString("name"));
                values.put("COUNT", category.optInt("count"));
                resolver.insert(MessageContract.CATEGORIES, values);
            }
            FormStorage.setCategoriesLoaded();
            FetchArticlesThread.sendArticlesBroadcast();
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }
}
