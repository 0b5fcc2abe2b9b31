package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.ui.fragments.listeners.ChatClickListener;
import com.zoho.livechat.android.ui.viewholders.MessageViewHolder2;

import java.util.ArrayList;

/**
 * Adapter over chat blocks, passing the chat click listener to every MessageViewHolder2.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<MessageViewHolder2> {

    private ArrayList<ChatBlock> items;
    private ChatClickListener listener;

    public ConversationListAdapter(ArrayList<ChatBlock> items, ChatClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder2 holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MessageViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false), listener);
    }

    /**
     * Replaces the reference and redraws all rows.
     */
    public void setItems(ArrayList<ChatBlock> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

}
