/*
 * Callback invoked with the help article the user clicked.
 */
package com.zoho.livechat.android.ui.listeners;

import com.zoho.livechat.android.model.HelpArticle;

public interface ArticleClickListener {
    void onArticleClick(HelpArticle article);
}
