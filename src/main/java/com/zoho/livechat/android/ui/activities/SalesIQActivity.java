package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.instabug.library.Instabug;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.adapters.ChatTabsAdapter;
import com.zoho.livechat.android.utils.ChatUtils;

/**
 * The launcher: the home screen whose fragments set the action bar title through
 * {@link #showsFragmentTitle()} and {@link #resetTitle()}. Its pager holds the conversations tab
 * and the articles tab; the tab row above it shows when both are enabled.
 */
public class SalesIQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the layout is set, on every creation of this screen.
        Instabug.build(this, getString(R.string.instabug_app_token));
        setContentView(R.layout.salesiq_activity);
        // Runs after setContentView, once the action bar from the theme exists; without an action
        // bar it does nothing.
        resetTitle();
        // The chats' avatars are shown through the image loader, which is set up once per app.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        final ViewPager pager = findViewById(R.id.home_pager);
        // The adapter gets one page per enabled flag, so its count is 2 only when both tabs are
        // on.
        ChatTabsAdapter adapter = new ChatTabsAdapter(getSupportFragmentManager(), ChatUtils.isConversationEnabled(), ChatUtils.isArticlesEnabled());
        pager.setAdapter(adapter);
        // With a single page there is nothing to switch to, so the tab row is hidden.
        findViewById(R.id.home_tabs).setVisibility(adapter.getCount() == 2 ? View.VISIBLE : View.GONE);
        final View[] tabs = {findViewById(R.id.home_tab_conversations), findViewById(R.id.home_tab_articles)};
        for (int i = 0; i < tabs.length; i++) {
            // A fixed copy of the index, so each click listener keeps its own page.
            final int position = i;
            // The pager starts on page 0, and onPageSelected is not called for that first page, so
            // the starting alphas are set here.
            tabs[i].setAlpha(position == 0 ? 1f : 0.6f);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        // The shown tab's name is drawn fully opaque, the other one dimmed.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setAlpha(i == position ? 1f : 0.6f);
                }
            }
        });
    }

    /** Whether a fragment shown on the home screen may put its own title in the action bar. */
    public boolean showsFragmentTitle() {
        // True only when something sits on the back stack; at the root of the home screen the app
        // title stays.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /** Puts the app's own title back in the action bar. */
    public void resetTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }
}
