package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.ChatManager;

import java.io.File;

/**
 * The chat's downloaded files, kept in the app's files folder under their names.
 */
public class FileStorage {

    public static final FileStorage INSTANCE = new FileStorage();

    /**
     * The stored file of this name; it exists only once it has been downloaded.
     */
    public File getFile(String name) {
        return new File(ChatManager.ensureInitialized().getContext().getFilesDir(), name);
    }
}
