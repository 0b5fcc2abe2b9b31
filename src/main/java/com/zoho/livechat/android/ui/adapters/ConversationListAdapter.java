/*
 * Feeds a list of chat blocks into a RecyclerView, one chat_list_item row per block. Binding only
 * passes the block at that position to the holder, and the holder does the rest. setItems swaps in
 * a new list and refreshes every row.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.ui.fragments.listeners.ChatClickListener;
import com.zoho.livechat.android.ui.viewholders.ChatListViewHolder;

import java.util.ArrayList;

/**
 * Adapter over chat blocks, passing the chat click listener to every ChatListViewHolder.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ChatListViewHolder> {

    private ArrayList<ChatBlock> items;
    private ChatClickListener listener;

    public ConversationListAdapter(ArrayList<ChatBlock> items, ChatClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list, whether it comes from the constructor or from setItems, shows as zero rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ChatListViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false), listener);
    }

    /**
     * Keeps the given list reference and rebinds all rows, so later changes to that list only show
     * after another notify call.
     */
    public void setItems(ArrayList<ChatBlock> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

}
