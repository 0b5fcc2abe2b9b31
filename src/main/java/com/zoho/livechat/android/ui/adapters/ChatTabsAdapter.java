package com.zoho.livechat.android.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zoho.livechat.android.ui.fragments.ArticlesFragment;
import com.zoho.livechat.android.ui.host.ChatHostFragment;

/**
 * Tab pager holding articles and chat. Each fragment is created only if its tab is enabled.
 */
public class ChatTabsAdapter extends FragmentPagerAdapter {

	private boolean secondEnabled;
	private boolean firstEnabled;
	private ArticlesFragment firstFragment;
	private ChatHostFragment secondFragment;

	public ChatTabsAdapter(FragmentManager fm, boolean firstEnabled, boolean secondEnabled) {
		super(fm);
		this.secondEnabled = secondEnabled;
		this.firstEnabled = firstEnabled;
		if(firstEnabled) {
			firstFragment = new ArticlesFragment();
		}
		if(secondEnabled) {
			secondFragment = new ChatHostFragment();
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
		 // Position 0 is the articles tab when it is enabled. Every other case returns the chat
		 // fragment.
		 if(position == 0 && firstEnabled) {
			 return firstFragment;
		 }
		 return secondFragment;
	}
	
	public boolean isSecondEnabled() {
		return secondEnabled;
	}
	
	public boolean isFirstEnabled() {
		return firstEnabled;
	}
}
