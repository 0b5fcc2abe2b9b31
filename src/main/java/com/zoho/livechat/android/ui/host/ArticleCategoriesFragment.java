/*
 * Shows the help-article home screen: a list of article categories and recently viewed articles,
 * an empty state with a chat button, or a progress bar while categories load. onActivityCreated
 * starts a background category fetch if categories are not loaded yet. It then wires the adapters
 * and click handlers and calls refreshCategories, which reads the cached categories from ChatUtils
 * and picks one of the three states. While the fragment is resumed, a local broadcast receiver on
 * the "receivearticles" action calls refreshCategories again when a message "articles" arrives.
 * Tapping a category swaps in ArticleListFragment with that category's id and name as arguments.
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ArticleCategory;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;
import com.zoho.livechat.android.ui.adapters.RecentArticlesAdapter;
import com.zoho.livechat.android.ui.adapters.ItemListAdapter;
import com.zoho.livechat.android.ui.listeners.ArticleSelectionListener;
import com.zoho.livechat.android.ui.listeners.CategoryClickListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.FetchCategoriesThread;
import com.zoho.livechat.android.utils.FormStorage;

import java.util.ArrayList;

public class ArticleCategoriesFragment extends ArticlesBaseFragment {
    /**
     * Null until onActivityCreated; refreshCategories and hasItems treat null as "views not wired
     * yet".
     */
    private ItemListAdapter categoriesAdapter;
    /**
     * Stays null when there are no recent articles, because the adapter is only built in that
     * branch.
     */
    private RecentArticlesAdapter recentArticlesAdapter;
    private RecyclerView categoriesList;
    private RecyclerView recentArticlesList;
    private LinearLayout emptyLayout;
    private RelativeLayout chatButton;
    private ImageView chatButtonIcon;
    private TextView chatButtonText;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    /**
     * Read from the "title" argument in onActivityCreated; null before that or when the argument
     * is absent.
     */
    private String title;
    /**
     * Registered in onResume and unregistered in onPause, so it only gets broadcasts while the
     * fragment is resumed.
     */
    private BroadcastReceiver articlesReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Only the message "articles" (any letter case) triggers a refresh; other messages are
            // ignored.
            if (intent.getStringExtra("message").equalsIgnoreCase("articles")) {
                refreshCategories();
                try {
                    // The activity can be gone by the time the broadcast arrives, so the menu is
                    // rebuilt only while one is attached.
                    if (ArticleCategoriesFragment.this.getActivity() != null) {
                        ArticleCategoriesFragment.this.getActivity().invalidateOptionsMenu();
                    }
                } catch (Exception e) {
                    // Errors from rebuilding the menu are logged under the tag "Mobilisten" and
                    // swallowed, so the refreshed list still stands.
                    Log.e("Mobilisten", e.getMessage(), e);
                }
            }
        }
    };

    @Override // com.zoho.livechat.android.ui.host.ArticlesBaseFragment
    public boolean showsBackButton() {
        return false;
    }

    /**
     * Returns the argument title, or null if onActivityCreated has not run or no title was passed.
     */
    public String getTitle() {
        return this.title;
    }

    // Shows the categories, the empty state with the chat button, or the progress bar while loading.
    private void refreshCategories() {
        ItemListAdapter itemListAdapter = this.categoriesAdapter;
        // Without an adapter the lists are not set up, so an early call does nothing and the later
        // call in onActivityCreated does the work.
        if (itemListAdapter == null) {
            return;
        }
        ArrayList<ArticleCategory> categories = ChatUtils.getArticleCategories();
        // A null list and an empty list are handled the same way.
        if (categories == null || categories.size() <= 0) {
            // Separates "no categories exist" (empty state) from "still fetching" (progress bar).
            if (FormStorage.areCategoriesLoaded()) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                this.scrollView.setVisibility(8);
                this.emptyLayout.setVisibility(0);
                this.progressBar.setVisibility(8);
                // The chat button appears only when all four checks pass; for example, chat
                // enabled but hidden leaves it gone.
                if (ChatUtils.isChatEnabled() && !ChatUtils.isChatHidden() && ChatUtils.isChatAllowed() && ChatUtils.isConversationEnabled()) {
                    this.chatButton.setVisibility(0);
                    // The label depends on whether an open chat exists: continue it, or start a
                    // new one.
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
            // Not loaded yet, so only the spinner shows until a later refresh finds data.
            this.scrollView.setVisibility(8);
            this.emptyLayout.setVisibility(8);
            this.progressBar.setVisibility(0);
            return;
        }
        this.scrollView.setVisibility(0);
        this.emptyLayout.setVisibility(8);
        this.progressBar.setVisibility(8);
        // Items are set only here, so in the empty or loading states the adapter keeps whatever it
        // held before, and hasItems reflects that.
        itemListAdapter.setItems(categories);
    }

    public boolean hasItems() {
        ItemListAdapter itemListAdapter = this.categoriesAdapter;
        // True only once the adapter exists and holds at least one category.
        return itemListAdapter != null && itemListAdapter.getItemCount() > 0;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_article_categories, viewGroup, false);
        this.scrollView = inflate.findViewById(R.id.categories_scroll_view);
        this.categoriesList = inflate.findViewById(R.id.item_list);
        this.recentArticlesList = inflate.findViewById(R.id.recent_articles_list);
        this.emptyLayout = inflate.findViewById(R.id.empty_state_layout);
        this.chatButton = inflate.findViewById(R.id.chat_button);
        // Paints the chat button with a rectangle background in chat_button_background_color, with
        // 4dp converted to pixels for the screen density.
        this.chatButton.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(this.chatButton.getContext(), R.color.chat_button_background_color), UiUtils.dpToPx(4.0f), 0, 0));
        this.chatButtonIcon = inflate.findViewById(R.id.chat_button_icon);
        this.chatButtonIcon.setColorFilter(ColorUtils.getColor(this.chatButtonIcon.getContext(), R.color.chat_button_icon_color));
        this.chatButtonText = inflate.findViewById(R.id.chat_button_text);
        this.chatButtonText.setTypeface(UiUtils.getTypeface());
        this.progressBar = inflate.findViewById(R.id.progress_bar);
        // Tints the spinner with the theme color; SRC_ATOP keeps the drawable's shape and replaces
        // its color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Fetches only when nothing is cached and articles are enabled; the results come back
        // through the broadcast handled by articlesReceiver.
        if (!FormStorage.areCategoriesLoaded() && ChatUtils.isArticlesEnabled()) {
            new FetchCategoriesThread().start();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.title = arguments.getString("title");
        }
        this.categoriesAdapter = new ItemListAdapter(null, new CategoryClickListener() {
            @Override // com.zoho.livechat.android.ui.listeners.CategoryClickListener
            public void onCategoryClick(ArticleCategory articleCategory) {
                Bundle bundle2 = new Bundle();
                // These keys match the ones ArticleListFragment reads in its onActivityCreated.
                bundle2.putString("category_id", articleCategory.getCategoryId());
                bundle2.putString("title", articleCategory.getCategoryName());
                Fragment articleListFragment = new ArticleListFragment();
                articleListFragment.setArguments(bundle2);
                // Replaces this fragment inside articles_container and adds the change to the back
                // stack, so Back returns to the categories.
                ArticleCategoriesFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.articles_container, articleListFragment, ArticleListFragment.class.getName()).addToBackStack(ArticleListFragment.class.getName()).commit();
            }
        });
        this.categoriesList.setAdapter(this.categoriesAdapter);
        this.categoriesList.setHasFixedSize(true);
        // The list sits inside a NestedScrollView, so turning off its own nested scrolling lets
        // the outer view scroll everything together.
        this.categoriesList.setNestedScrollingEnabled(false);
        this.categoriesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must come after categoriesAdapter is assigned, because refreshCategories returns early
        // while it is null.
        refreshCategories();
        ArrayList<HelpArticle> recentArticles = ChatUtils.getRecentArticles();
        // The recent list shows only when it has entries; otherwise it is hidden and
        // recentArticlesAdapter stays null.
        if (recentArticles.size() > 0) {
            this.recentArticlesList.setVisibility(0);
            this.recentArticlesAdapter = new RecentArticlesAdapter(null, new ArticleSelectionListener() {
                @Override // com.zoho.livechat.android.ui.listeners.ArticleSelectionListener
                public void onArticleSelected(HelpArticle helpArticle) {
                    // Records the article as recent before opening it; ArticlesActivity gets its
                    // id under "article_id".
                    ChatUtils.addRecentArticle(helpArticle.getArticleId());
                    Intent intent = new Intent(ArticleCategoriesFragment.this.getActivity(), ArticlesActivity.class);
                    intent.putExtra("article_id", helpArticle.getArticleId());
                    ArticleCategoriesFragment.this.startActivity(intent);
                }
            });
            this.recentArticlesList.setAdapter(this.recentArticlesAdapter);
            this.recentArticlesList.setHasFixedSize(true);
            this.recentArticlesList.setNestedScrollingEnabled(false);
            this.recentArticlesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            this.recentArticlesAdapter.setItems(recentArticles);
        } else {
            this.recentArticlesList.setVisibility(8);
        }
        this.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ChatBlock chatBlock = ChatUtils.getOpenChat();
                // Opens chat if the existing chat can be reopened or a new one can start;
                // otherwise shows a short "chat unavailable" toast.
                if (ChatUtils.canOpenChat(chatBlock) || UiUtils.canStartChat()) {
                    Intent intent = new Intent(ArticleCategoriesFragment.this.getActivity(), ChatActivity.class);
                    // Passes the open chat's id when there is one, else the literal "temp_chid".
                    if (chatBlock != null && chatBlock.getChatId() != null) {
                        intent.putExtra("chid", chatBlock.getChatId());
                    } else {
                        intent.putExtra("chid", "temp_chid");
                    }
                    ArticleCategoriesFragment.this.startActivity(intent);
                    return;
                }
                Toast.makeText(ArticleCategoriesFragment.this.getContext(), R.string.chat_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Pairs with the registration at the end of onResume.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.articlesReceiver);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Reloads from the cache, so a fetch that ended while paused is shown.
        refreshCategories();
        // If the host shows fragment titles and has an action bar, this fragment's title is set;
        // otherwise the host resets its own title. The casts require the host to be a
        // SalesIQActivity.
        if (getActivity() == null || !((SalesIQActivity) getActivity()).showsFragmentTitle()) {
            if (getActivity() != null) {
                ((SalesIQActivity) getActivity()).resetTitle();
            }
        } else if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.title);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            // Listens only for the "receivearticles" action until onPause unregisters it.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.articlesReceiver, new IntentFilter("receivearticles"));
        }
    }
}
