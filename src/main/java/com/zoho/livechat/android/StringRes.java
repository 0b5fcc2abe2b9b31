package com.zoho.livechat.android;

/**
 * Aliases of R.string entries under the names the code uses: public static final int name = R.string.name;
 * Each area adds the entries its files use.
 */
public final class StringRes {
    public static final int default_file_extension = R.string.default_file_extension;
}
