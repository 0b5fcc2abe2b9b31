package com.zoho.livechat.android;

/**
 * Aliases of R.id entries under the names the code uses: public static final int name = R.id.name;
 * Each area adds the entries its files use.
 */
public final class IdRes {
}
