/*
 * Writes rows into the conversations, articles and categories tables through the application's
 * ContentResolver, then reads them back through ChatProvider.getChat and the HelpArticle and
 * ArticleCategory cursor constructors. The checks cover two inserts for the same chat id, where
 * the second one's status is expected, and an unknown chat id, which must give null.
 */
package com.zoho.livechat.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;


import com.zoho.livechat.android.model.ArticleCategory;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.HelpArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void storedRowsReadBackThroughTheModels() {
        ContentValues chat = new ContentValues();
        chat.put("CHATID", "c1");
        chat.put("CONVID", "conv1");
        chat.put("STATUS", 2);
        resolver.insert(MessageContract.CONVERSATIONS, chat);
        // The same ContentValues is reused with only STATUS changed, so both inserts carry CHATID
        // c1. The assertion below expects the later row's status 4 to be the one getChat returns.
        chat.put("STATUS", 4);
        resolver.insert(MessageContract.CONVERSATIONS, chat);
        ChatBlock block = ChatProvider.INSTANCE.getChat(resolver, "c1");
        assertEquals("conv1", block.getConversationId());
        assertEquals(4, block.getStatus());
        // A chat id with no stored row yields null rather than an exception.
        assertNull(ChatProvider.INSTANCE.getChat(resolver, "other"));

        ContentValues article = new ContentValues();
        article.put("ARTICLE_ID", "a1");
        article.put("CATEGORY_ID", "k1");
        article.put("ARTICLE_MESSAGE", "How to pay");
        resolver.insert(MessageContract.ARTICLES, article);
        ContentValues category = new ContentValues();
        category.put("CATEGORY_ID", "k1");
        category.put("CATEGORY_NAME", "Billing");
        category.put("COUNT", 1);
        resolver.insert(MessageContract.CATEGORIES, category);
        // The null projection returns every column the model reads. moveToFirst must run before
        // the constructor, because a fresh cursor sits before the first row.
        try (Cursor cursor = resolver.query(MessageContract.ARTICLES, null, "CATEGORY_ID=?", new String[]{"k1"}, null)) {
            cursor.moveToFirst();
            assertEquals("How to pay", new HelpArticle(cursor).getArticleMessage());
        }
        try (Cursor cursor = resolver.query(MessageContract.CATEGORIES, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Billing", new ArticleCategory(cursor).getCategoryName());
        }
    }
}
