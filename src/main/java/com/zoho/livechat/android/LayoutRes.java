package com.zoho.livechat.android;

/**
 * Aliases of R.layout entries under the names the code uses: public static final int name = R.layout.name;
 * Each area adds the entries its files use.
 */
public final class LayoutRes {
    // home
    public static final int articlesHost = R.layout.articles_host;
}
