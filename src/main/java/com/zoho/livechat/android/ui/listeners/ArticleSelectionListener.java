/*
 * Callback invoked with the help article that has been selected.
 */
package com.zoho.livechat.android.ui.listeners;

import com.zoho.livechat.android.model.HelpArticle;

public interface ArticleSelectionListener {
    void onArticleSelected(HelpArticle article);
}
