/*
 * The article's message field becomes the title after ChatUtils.decodeText, and its info field
 * becomes the body through the cache manager's spannable.
 */
package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.cache.CacheManager;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.utils.ChatUtils;

/**
 * Shows one stored help article (extra "article_id"): its title and its text; it becomes the
 * first of the recent articles.
 */
public class ArticlesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        HelpArticle article = ChatUtils.getArticle(getIntent().getStringExtra("article_id"));
        // An id with no stored article leaves the title and content views as the layout inflated
        // them, and nothing is added to the recent articles.
        if (article != null) {
            ChatUtils.addRecentArticle(article.getArticleId());
            ((TextView) findViewById(R.id.article_title)).setText(ChatUtils.decodeText(article.getArticleMessage()));
            ((TextView) findViewById(R.id.article_content)).setText(CacheManager.getInstance().getSpannable(article.getArticleInfo()));
        }
    }
}
