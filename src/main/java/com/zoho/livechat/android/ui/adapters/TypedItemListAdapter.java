/*
 * Shows help articles in a RecyclerView, one article_item row per article, through
 * CategoryViewHolder. The listener from the constructor goes to each holder when it is created.
 * Binding hands over the article at that position, and a null list counts as zero rows.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.ui.listeners.ArticleClickListener;
import com.zoho.livechat.android.ui.viewholders.CategoryViewHolder;

import java.util.ArrayList;

public class TypedItemListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private ArrayList<HelpArticle> items;
    private ArticleClickListener listener;

    public TypedItemListAdapter(ArrayList<HelpArticle> items, ArticleClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        holder.bind(items.get(position));
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item, parent, false), listener);
    }

    /**
     * Keeps the given list reference and rebinds all rows with notifyDataSetChanged; passing null
     * clears the display.
     */
    public void setItems(ArrayList<HelpArticle> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
