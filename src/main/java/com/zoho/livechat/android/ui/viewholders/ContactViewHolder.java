/*
 * Binds a help article row with an optional section label above it. When a selection listener was
 * given, a tap on the row reports the bound article to it.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ArticleSelectionListener;
import com.zoho.livechat.android.utils.ChatUtils;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private TextView labelView;

    private TextView valueView;

    private LinearLayout clickArea;

    private ArticleSelectionListener listener;

    public ContactViewHolder(View pView, ArticleSelectionListener pListener) {
        super(pView);
        listener = pListener;
        labelView = pView.findViewById(R.id.article_row_label);
        labelView.setTypeface(UiUtils.getMediumFont());
        valueView = pView.findViewById(R.id.article_row_title);
        valueView.setTypeface(UiUtils.getTypeface());
        clickArea = pView.findViewById(R.id.article_row);
    }

    /**
     * The primary flag wins when both flags are set. The label shows the recent-articles text for
     * primary, the more-articles text for secondary alone, and is hidden with GONE when neither
     * flag is set.
     */
    public void bindContact(final HelpArticle pArticle, boolean pIsPrimary, boolean pIsSecondary) {
        if (pIsPrimary || pIsSecondary) {
            labelView.setVisibility(View.VISIBLE);
            if (pIsPrimary) {
                labelView.setText(R.string.recent_articles_label);
            } else {
                labelView.setText(R.string.more_articles_label);
            }
        } else {
            labelView.setVisibility(View.GONE);
        }
        // The article message goes through ChatUtils.decodeText before it is displayed.
        valueView.setText(ChatUtils.decodeText(pArticle.getArticleMessage()));
        if (listener != null) {
            // The click listener captures the article from this bind, so rebinding a recycled row
            // replaces it with the new article; with no listener, no click handler is set.
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onArticleSelected(pArticle);
                }
            });
        }
    }
}
