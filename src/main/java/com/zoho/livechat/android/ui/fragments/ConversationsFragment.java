/*
 * Builds a one-column list whose adapter is created in onCreateView, so onResume and the receiver,
 * which both replace its items with ChatUtils.getChats(), need the view to exist first. The
 * receiver listens on the local broadcast manager only between onResume and onPause, so broadcasts
 * sent while the fragment is paused are missed, and the reload in onResume picks up whatever
 * changed meanwhile.
 */
package com.zoho.livechat.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.adapters.ConversationListAdapter;
import com.zoho.livechat.android.ui.fragments.listeners.ChatClickListener;
import com.zoho.livechat.android.utils.ChatUtils;

/**
 * The conversations tab: the visitor's chats from the chat store, reloaded on resume and on the
 * "receivelivechat" broadcast; a tap opens the chat.
 */
public class ConversationsFragment extends Fragment {

    /**
     * Created in onCreateView and read by the receiver and onResume, so both need the view to have
     * been built before they run.
     */
    private ConversationListAdapter adapter;

    /**
     * Any broadcast with this action reloads the whole list, whatever extras it carries, such as
     * the "refreshchat" message sent when an upload ends.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.setItems(ChatUtils.getChats());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_conversations, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with null items; onResume fills it.
        adapter = new ConversationListAdapter(null, new ChatClickListener() {
            @Override
            public void onChatClicked(ChatBlock block) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // ChatActivity receives the tapped chat's id under the extra key "chid".
                intent.putExtra("chid", block.getChatId());
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setItems(ChatUtils.getChats());
        // Registration is paired with the unregister in onPause, so registrations do not pile up
        // across repeated resumes.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(chatReceiver, new IntentFilter("receivelivechat"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(chatReceiver);
    }
}
