/*
 * Global mutable state: an enabled flag and a cache File, both static.
 */
package com.zoho.livechat.android.store;

import java.io.File;

public class StorageHolder {
    public static boolean enabled;
    public static File cacheFile;
}
