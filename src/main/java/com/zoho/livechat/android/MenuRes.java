package com.zoho.livechat.android;

/**
 * Aliases of R.menu entries under the names the code uses: public static final int name = R.menu.name;
 * Each area adds the entries its files use.
 */
public final class MenuRes {
    // chat inputs
    public static final int search_menu = R.menu.chat_search_menu;
    public static final int time_slot_menu = R.menu.chat_time_slot_menu;
}
