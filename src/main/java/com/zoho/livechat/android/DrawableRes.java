package com.zoho.livechat.android;

/**
 * Aliases of R.drawable entries under the names the code uses: public static final int name = R.drawable.name;
 * Each area adds the entries its files use.
 */
public final class DrawableRes {
}
