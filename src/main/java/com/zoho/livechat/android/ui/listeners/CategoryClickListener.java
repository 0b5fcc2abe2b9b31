/*
 * Callback invoked with the article category the user clicked.
 */
package com.zoho.livechat.android.ui.listeners;

import com.zoho.livechat.android.model.ArticleCategory;

public interface CategoryClickListener {
    void onCategoryClick(ArticleCategory category);
}
