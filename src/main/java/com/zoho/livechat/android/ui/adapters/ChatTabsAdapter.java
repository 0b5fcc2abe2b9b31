package com.zoho.livechat.android.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zoho.livechat.android.ui.fragments.ConversationsFragment;
import com.zoho.livechat.android.ui.host.ArticlesHostFragment;

/**
 * Tab pager holding conversations and articles. Each fragment is created only if its tab is enabled.
 */
public class ChatTabsAdapter extends FragmentPagerAdapter {

	private boolean secondEnabled;
	private boolean firstEnabled;
	private ConversationsFragment conversationsFragment;
	private ArticlesHostFragment articlesFragment;

	public ChatTabsAdapter(FragmentManager fm, boolean firstEnabled, boolean secondEnabled) {
		super(fm);
		this.secondEnabled = secondEnabled;
		this.firstEnabled = firstEnabled;
		if(firstEnabled) {
			conversationsFragment = new ConversationsFragment();
		}
		if(secondEnabled) {
			articlesFragment = new ArticlesHostFragment();
		}
	}
	
	@Override
	public int getCount() {
		// There are two tabs only when both are enabled. If neither is enabled, the count is still
		// 1 and the single page is a null fragment.
		return secondEnabled && firstEnabled?2:1;
	}

	@Override
	public Fragment getItem(int position) {
		 // Position 0 is the conversations tab when it is enabled. Every other case returns the
		 // articles fragment.
		 if(position == 0 && firstEnabled) {
			 return conversationsFragment;
		 }
		 return articlesFragment;
	}
	
	public boolean isSecondEnabled() {
		return secondEnabled;
	}
	
	public boolean isFirstEnabled() {
		return firstEnabled;
	}
}
