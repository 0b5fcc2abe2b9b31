/*
 * Shows one help article as a row in a RecyclerView. The constructor finds the row's views once,
 * sets the shared typeface on the three text views and tints the chevron. Each call to bind then
 * fills those views for the current article: a theme-dependent icon, the decoded title, a
 * viewed-count line, and a likes badge. It also replaces the row's click handler so that the
 * current article is passed to the listener.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ArticleClickListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null, so the click handler checks it before passing the article on.
     */
    private ArticleClickListener listener;
    private RelativeLayout container;
    private ImageView icon;
    private TextView titleText,subtitleText,countText;
    private View countBadge;
    private ImageView chevron;

    public CategoryViewHolder(View itemView, ArticleClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.container = itemView.findViewById(R.id.category_layout);
        // The item background drawable is set only on API 21 and above; older versions keep the
        // background from the layout.
        if(Build.VERSION.SDK_INT>=21){
            container.setBackground(container.getResources().getDrawable(R.drawable.chat_bg_chat_item));
        }
        this.icon = itemView.findViewById(R.id.category_icon);
        this.titleText = itemView.findViewById(R.id.category_title);
        titleText.setTypeface(UiUtils.getTypeface());
        this.subtitleText = itemView.findViewById(R.id.category_subtitle);
        subtitleText.setTypeface(UiUtils.getTypeface());
        this.countText = itemView.findViewById(R.id.category_count);
        countText.setTypeface(UiUtils.getTypeface());
        this.countBadge = itemView.findViewById(R.id.category_count_badge);
        this.chevron = itemView.findViewById(R.id.category_chevron);
        // The chevron is tinted here once because the tint is the same for every row; bind only
        // changes its visibility.
        this.chevron.setImageDrawable(ChatUtils.getTintedDrawable(this.chevron.getContext(), R.drawable.chat_vector_ic_arrow_forward_black_24dp, Color.parseColor("#b36f7c8e")));
    }

    public void bind(final HelpArticle article) {
        // The theme name is compared with "DARK" ignoring case, so "dark" also selects the white
        // icon; any other name, including null, selects the default icon.
        if("DARK".equalsIgnoreCase(ColorUtils.getThemeName(this.icon.getContext()))){
            this.icon.setImageDrawable(this.icon.getContext().getResources().getDrawable(R.drawable.chat_article_icon_white));
        }else{
            this.icon.setImageDrawable(this.icon.getContext().getResources().getDrawable(R.drawable.chat_article_icon));
        }
        this.titleText.setText(ChatUtils.decodeText(article.getArticleMessage()));
        // Only counts above 1 use the plural string: 5 viewers gives the plural format, while 1
        // and also 0 use the singular one.
        String format = article.getVisitorsViewed() > 1 ? String.format(this.subtitleText.getContext().getString(R.string.viewed_count_plural), article.getVisitorsViewed()) : String.format(this.subtitleText.getContext().getString(R.string.viewed_count_singular), article.getVisitorsViewed());
        this.subtitleText.setText (format);
        // Every branch sets all three views, because recycled holders would otherwise keep the
        // previous row's visibility; zero or negative likes hide the badge, count and chevron
        // together.
        if (article.getLikes() > 0) {
            this.countBadge.setVisibility(View.VISIBLE);
            this.countText.setVisibility(View.VISIBLE);
            this.chevron.setVisibility(View.VISIBLE);
            this.countText.setText(String.valueOf(article.getLikes()));
        } else {
            this.countBadge.setVisibility(View.GONE);
            this.countText.setVisibility(View.GONE);
            this.chevron.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so a click always sends the article bound last,
        // not one from an earlier use of this recycled holder.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CategoryViewHolder.this.listener != null) {
                    CategoryViewHolder.this.listener.onArticleClick(article);
                }
            }
        });
    }
}
