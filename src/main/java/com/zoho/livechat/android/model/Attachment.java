/*
 * Holds a file attached to a chat: its type, encoded name, URL, size and creation time; the
 * readable file name is looked up in the cache.
 */
package com.zoho.livechat.android.model;

import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.cache.CacheManager;

public class Attachment {
    int type;
    String encodedName;
    String url;
    long size;
    long createdTime;

    /**
     * Both createdTime and attachmentSize are long, so swapping them at a call site still
     * compiles; callers must pass the creation time before the size.
     */
    public Attachment(int type, String encodedName, long createdTime, long attachmentSize, String url) {
        this.createdTime = createdTime;
        this.encodedName = encodedName;
        this.type = type;
        this.url = url;
        size = attachmentSize;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getFileName() {
        // The encoded name is decoded with ChatUtils.decodeText and the result is used as a key
        // into the CacheManager singleton; the name returned is the string form of whatever the
        // cache holds for that key.
        return CacheManager.getInstance().get(ChatUtils.decodeText(encodedName)).toString();
    }

    public long getSize() {
        return size;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
