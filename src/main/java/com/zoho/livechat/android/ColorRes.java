package com.zoho.livechat.android;

/**
 * Aliases of R.color entries under the names the code uses: public static final int name = R.color.name;
 * Each area adds the entries its files use.
 */
public final class ColorRes {
}
