/*
 * Shows a list of help articles in a RecyclerView, inflating one article row per item and passing
 * the selection listener to each row holder. The three setters swap in a new list, change the top
 * or bottom marker flags and redraw every row; the markers only ever reach the first row.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.ui.viewholders.ContactViewHolder;
import com.zoho.livechat.android.ui.listeners.ArticleSelectionListener;

import java.util.ArrayList;

public class RecentArticlesAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    private ArticleSelectionListener listener;

    private ArrayList<HelpArticle> items;

    /**
     * Set by setTopItems and cleared only by setItems; setBottomItems leaves it as it was. When
     * both flags are true, the first row receives both markers.
     */
    private boolean showTopMarker = false;
    private boolean showBottomMarker = false;

    public RecentArticlesAdapter(ArrayList<HelpArticle> items, ArticleSelectionListener listener) {
        this.listener = listener;
        this.items = items;
    }

    public void setTopItems(ArrayList<HelpArticle> items) {
        this.items = items;
        this.showTopMarker = true;
        notifyDataSetChanged();
    }

    /**
     * Sets the bottom flag but never clears it; setItems clears only the top flag, so the bottom
     * flag stays on once any call has set it.
     */
    public void setBottomItems(ArrayList<HelpArticle> items) {
        this.items = items;
        this.showBottomMarker = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the constructor and setters accept null without the
        // adapter failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, final int position) {
       // Both marker flags go only to position 0, for example a top-marked list of three articles
       // marks row 0 alone.
       contactViewHolder.bindContact(items.get(position), showTopMarker&&position==0, showBottomMarker&&position==0);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item, parent, false);
        return new ContactViewHolder(contactLayoutView, listener);
    }

    public void setItems(ArrayList<HelpArticle> items) {
        this.items = items;
        this.showTopMarker = false;
        notifyDataSetChanged();
    }
}
