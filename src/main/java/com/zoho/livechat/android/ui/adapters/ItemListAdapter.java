/*
 * Shows article categories in a RecyclerView. Each DetailViewHolder is created with the listener
 * given to the constructor and gets its category through bindSummary. setItems swaps the list and
 * rebinds every row.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ArticleCategory;
import com.zoho.livechat.android.ui.listeners.CategoryClickListener;
import com.zoho.livechat.android.ui.viewholders.DetailViewHolder;

import java.util.ArrayList;

/**
 * Adapter over article categories; a null list is treated as empty, and each row is inflated from
 * R.layout.article_category_item with the shared click listener.
 */
public class ItemListAdapter extends RecyclerView.Adapter<DetailViewHolder> {

    private ArrayList<ArticleCategory> items;
    private CategoryClickListener listener;

    public ItemListAdapter(ArrayList<ArticleCategory> items, CategoryClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // Only bindSummary is used here, with the category at this position.
        holder.bindSummary(items.get(position));
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_category_item, parent, false),listener);
    }
    /**
     * Keeps the given list reference and calls notifyDataSetChanged so all visible rows are
     * rebound; passing null empties the list.
     */
    public void setItems(ArrayList<ArticleCategory> items){
        this.items=items;
        this.notifyDataSetChanged();
    }
}
