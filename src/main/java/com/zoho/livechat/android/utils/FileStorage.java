package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.ChatManager;

import java.io.File;

/**
 * Where the chat keeps downloaded files (attachments and avatars): one folder in the app's files
 * directory, addressed by file name.
 */
public class FileStorage {

    public static final FileStorage INSTANCE = new FileStorage();

    private FileStorage() {
    }

    /**
     * The stored file of this name; it need not exist yet (a missing file has length 0).
     */
    public File getFile(String name) {
        // Needs ChatManager initialised. The folder is not created here (DownloadManager makes
        // it), and a name holding separators points into subfolders.
        return new File(new File(ChatManager.ensureInitialized().getContext().getFilesDir(), "livechat"), name);
    }

    /**
     * The name an attachment is stored under: its time in front of its file name, so two files of
     * the same name sent at different times are kept apart.
     */
    public String buildFileName(String name, long time) {
        // Example: "a.pdf" at time 42 gives "42_a.pdf".
        return time + "_" + name;
    }
}
