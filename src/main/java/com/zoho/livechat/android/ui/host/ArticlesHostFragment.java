/*
 * Picks the first screen of the articles section and puts it in the articles container, then
 * returns the inflated host layout. When ChatUtils reports article categories, a category fragment
 * is shown; otherwise a flat article list is shown. Either way the fragment gets the articles
 * title in its "title" argument.
 */
package com.zoho.livechat.android.ui.host;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.utils.ChatUtils;

public class ArticlesHostFragment extends ArticlesBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.articles_host, container, false);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Both branches differ only in the fragment class. Each fragment is tagged with its class
        // name, so it can be looked up later by that tag.
        if(ChatUtils.hasArticleCategories()) {
            Fragment categoryFragment = new ArticleCategoriesFragment();
            Bundle args = new Bundle();
            args.putString("title", ChatUtils.getArticlesTitle());
            categoryFragment.setArguments(args);
            fragmentTransaction.replace(R.id.articles_container, categoryFragment, ArticleCategoriesFragment.class.getName()).commit();
        } else {
            Fragment listFragment = new ArticleListFragment();
            Bundle args = new Bundle();
            args.putString("title", ChatUtils.getArticlesTitle());
            listFragment.setArguments(args);
            fragmentTransaction.replace(R.id.articles_container, listFragment, ArticleListFragment.class.getName()).commit();
        }

        return frag;
    }

    @Override
    public boolean showsBackButton() {
        // Returns false so the host screen is shown without a back button.
        return false;
    }
}
