/*
 * Lists the help articles of one category, chosen by the "category_id" argument, or shows an empty
 * state with a chat button, or a progress bar while the articles load. onActivityCreated reads the
 * category id and title, starts FetchArticlesThread for that category if its articles are not
 * loaded, and sets up the adapter. It then calls refreshArticles, which picks the state from the
 * articles ChatUtils holds for the category. While the fragment is resumed, a local broadcast
 * receiver on "receivearticles" refreshes the list when a message "articles" arrives. Tapping an
 * article opens ArticlesActivity with its id.
 */
package com.zoho.livechat.android.ui.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;
import com.zoho.livechat.android.ui.adapters.TypedItemListAdapter;
import com.zoho.livechat.android.ui.listeners.ArticleClickListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.FetchArticlesThread;
import com.zoho.livechat.android.utils.FormStorage;

import java.util.ArrayList;

public class ArticleListFragment extends ArticlesBaseFragment {
    /**
     * Null until onActivityCreated; refreshArticles and hasItems read null as "not set up".
     */
    private TypedItemListAdapter articlesAdapter;
    private RecyclerView articlesList;
    private LinearLayout emptyLayout;
    private RelativeLayout chatButton;
    private ImageView chatButtonIcon;
    private TextView chatButtonText;
    private ProgressBar progressBar;
    /**
     * Set from the "category_id" argument; every cache lookup and the fetch use it, and it stays
     * null if no arguments were passed.
     */
    private String categoryId;
    private String title;
    /**
     * Active only between onResume and onPause, so broadcasts sent while paused are missed.
     */
    private BroadcastReceiver articlesReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the message "articles", ignoring letter case.
            if (intent.getStringExtra("message").equalsIgnoreCase("articles")) {
                refreshArticles();
                try {
                    // Any exception from rebuilding the menu, including a detached activity, is
                    // logged and swallowed.
                    ArticleListFragment.this.getActivity().invalidateOptionsMenu();
                } catch (Exception e) {
                    Log.e("Mobilisten", e.getMessage(), e);
                }
            }
        }
    };

    @Override // com.zoho.livechat.android.ui.host.ArticlesBaseFragment
    public boolean showsBackButton() {
        // Always false for this fragment.
        return false;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasItems() {
        TypedItemListAdapter typedItemListAdapter = this.articlesAdapter;
        // True only when the adapter exists and holds at least one article.
        return typedItemListAdapter != null && typedItemListAdapter.getItemCount() > 0;
    }

    // Shows the category's articles, the empty state with the chat button, or the progress bar while loading.
    private void refreshArticles() {
        TypedItemListAdapter typedItemListAdapter = this.articlesAdapter;
        // Returns early until onActivityCreated has built the adapter.
        if (typedItemListAdapter == null) {
            return;
        }
        ArrayList<HelpArticle> articles = ChatUtils.getArticles(this.categoryId);
        // A null list is treated like an empty one.
        if (articles == null || articles.size() <= 0) {
            // The loaded flag is tracked per category, so a loaded-but-empty category shows the
            // empty state instead of the spinner.
            if (FormStorage.areArticlesLoaded(this.categoryId)) {
                this.articlesList.setVisibility(8);
                this.emptyLayout.setVisibility(0);
                this.progressBar.setVisibility(8);
                // The chat button needs all four chat checks to pass; if any fails, it is hidden.
                if (ChatUtils.isChatEnabled() && !ChatUtils.isChatHidden() && ChatUtils.isChatAllowed() && ChatUtils.isConversationEnabled()) {
                    this.chatButton.setVisibility(0);
                    if (ChatUtils.getOpenChat() != null) {
                        this.chatButtonText.setText(R.string.articles_continue_chat);
                        return;
                    } else {
                        this.chatButtonText.setText(R.string.articles_start_chat);
                        return;
                    }
                }
                this.chatButton.setVisibility(8);
                return;
            }
            // The articles are not fetched yet, so only the progress bar is visible until a
            // broadcast or resume refreshes it.
            this.articlesList.setVisibility(8);
            this.emptyLayout.setVisibility(8);
            this.progressBar.setVisibility(0);
            return;
        }
        this.articlesList.setVisibility(0);
        this.emptyLayout.setVisibility(8);
        this.progressBar.setVisibility(8);
        // Items are replaced only when the list is non-empty; the empty branches leave the
        // adapter's previous items in place.
        typedItemListAdapter.setItems(articles);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_article_list, viewGroup, false);
        this.articlesList = inflate.findViewById(R.id.item_list);
        this.emptyLayout = inflate.findViewById(R.id.empty_state_layout);
        this.chatButton = inflate.findViewById(R.id.chat_button);
        // The chat button background uses chat_button_background_color, with 4dp converted to
        // pixels for the screen density.
        this.chatButton.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(this.chatButton.getContext(), R.color.chat_button_background_color), UiUtils.dpToPx(4.0f), 0, 0));
        this.chatButtonIcon = inflate.findViewById(R.id.chat_button_icon);
        this.chatButtonIcon.setColorFilter(ColorUtils.getColor(this.chatButtonIcon.getContext(), R.color.chat_button_icon_color));
        this.chatButtonText = inflate.findViewById(R.id.chat_button_text);
        this.chatButtonText.setTypeface(UiUtils.getTypeface());
        this.progressBar = inflate.findViewById(R.id.progress_bar);
        // SRC_ATOP recolors the spinner to the theme color while keeping its shape.
        this.progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // These keys are the ones ArticleCategoriesFragment puts in the bundle when a category
            // is tapped.
            this.categoryId = arguments.getString("category_id");
            this.title = arguments.getString("title");
        }
        // Must follow reading the arguments, because the loaded check and the fetch both need
        // categoryId.
        if (!FormStorage.areArticlesLoaded(this.categoryId) && ChatUtils.isArticlesEnabled()) {
            new FetchArticlesThread(this.categoryId, 99).start();
        }
        this.articlesAdapter = new TypedItemListAdapter(null, new ArticleClickListener() {
            @Override // com.zoho.livechat.android.ui.listeners.ArticleClickListener
            public void onArticleClick(HelpArticle helpArticle) {
                Intent intent = new Intent(ArticleListFragment.this.getActivity(), ArticlesActivity.class);
                intent.putExtra("article_id", helpArticle.getArticleId());
                ArticleListFragment.this.startActivity(intent);
            }
        });
        this.articlesList.setAdapter(this.articlesAdapter);
        this.articlesList.setHasFixedSize(true);
        this.articlesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs after the adapter is assigned, so the early-return guard in refreshArticles passes.
        refreshArticles();
        this.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ChatBlock chatBlock = ChatUtils.getOpenChat();
                // Opens chat when the existing chat can be reopened or a new one can start;
                // otherwise a short toast tells the user chat is unavailable.
                if (ChatUtils.canOpenChat(chatBlock) || UiUtils.canStartChat()) {
                    Intent intent = new Intent(ArticleListFragment.this.getActivity(), ChatActivity.class);
                    // Sends the open chat's id, or the literal "temp_chid" when there is none.
                    if (chatBlock != null && chatBlock.getChatId() != null) {
                        intent.putExtra("chid", chatBlock.getChatId());
                    } else {
                        intent.putExtra("chid", "temp_chid");
                    }
                    ArticleListFragment.this.startActivity(intent);
                    return;
                }
                Toast.makeText(ArticleListFragment.this.getContext(), R.string.chat_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.articlesReceiver);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // The list is reloaded from the cache on each resume, so a fetch that ended while paused
        // is shown.
        refreshArticles();
        // The cast requires the host to be a SalesIQActivity; it decides whether this fragment's
        // title replaces the default.
        if (((SalesIQActivity) getActivity()).showsFragmentTitle()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.title);
        } else {
            ((SalesIQActivity) getActivity()).resetTitle();
        }
        getActivity().invalidateOptionsMenu();
        // Registered last, after the refresh and the title update, and removed again in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.articlesReceiver, new IntentFilter("receivearticles"));
    }
}
