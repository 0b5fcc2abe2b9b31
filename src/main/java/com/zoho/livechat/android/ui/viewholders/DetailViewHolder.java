/*
 * Binds one help-article category row, with an icon chosen by the theme, the decoded category name
 * and a singular or plural article count. Tapping the row passes the category to the
 * CategoryClickListener given to the constructor.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.model.ArticleCategory;
import com.zoho.livechat.android.ui.listeners.CategoryClickListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

public class DetailViewHolder extends RecyclerView.ViewHolder {

    private CategoryClickListener listener;

    private RelativeLayout container;
    private TextView title;
    private TextView countView;
    private ImageView statusIcon;

    public DetailViewHolder(View itemView, CategoryClickListener listener) {
        super(itemView);
        this.listener = listener;
        container = itemView.findViewById(R.id.category_container);
        try {
            // The background drawable is set only on SDK 21 and above; if loading it throws, the
            // error is logged and the row keeps the layout's own background.
            if(Build.VERSION.SDK_INT >= 21) {
                container.setBackground(container.getResources().getDrawable(R.drawable.category_background));
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        title = itemView.findViewById(R.id.category_title);
        title.setTypeface(UiUtils.getTypeface());
        countView = itemView.findViewById(R.id.category_count);
        countView.setTypeface(UiUtils.getTypeface());
        statusIcon = itemView.findViewById(R.id.category_icon);
    }

    public void bindSummary(final ArticleCategory category) {
        // The theme name is compared to "DARK" ignoring case; any other name, including null,
        // picks the light icon.
        if("DARK".equalsIgnoreCase(ColorUtils.getThemeName(statusIcon.getContext()))) {
            statusIcon.setImageDrawable(statusIcon.getContext().getResources().getDrawable(R.drawable.category_icon_dark));
        } else {
            statusIcon.setImageDrawable(statusIcon.getContext().getResources().getDrawable(R.drawable.category_icon_light));
        }
        title.setText(ChatUtils.decodeText(category.getCategoryName()));
        String countFormat = "";
        // Only counts above 1 use the plural format, so 0 and 1 both use the singular string, for
        // example 0 formats as a singular count.
        if(category.getCount() > 1) {
            countFormat = String.format(countView.getContext().getString(R.string.article_count_plural), category.getCount());
        } else {
            countFormat = String.format(countView.getContext().getString(R.string.article_count_singular), category.getCount());
        }
        countView.setText(countFormat);

        // The listener is set again on every bind so that a recycled row reports its current
        // category; a null listener makes the tap do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onCategoryClick(category);
                }
            }
        });
    }
}
