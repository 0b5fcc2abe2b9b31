package com.zoho.livechat.android.model;

import java.util.Hashtable;

/**
 * Collects the parts of a ChatMessage; required values come through the constructor, optional ones
 * through the chained setters.
 */
public class ChatMessageBuilder {
    private BotMessage msgMeta;
    private String fileId;
    private MessageMeta meta;
    private String caption;
    private String thumbnail;
    private long createdTime;
    private long userId;
    private int status;
    private String imageUrl;
    private int count;
    private boolean hidden=false;
    private Hashtable dimensions;
    private String chatId;
    private String mode;
    /**
     * No null checks are made. chatId and fileId reach the message exactly as given.
     */
    public ChatMessageBuilder(String chatId,String mode, int status, String fileId, long createdTime, long userId, int count) {
        this.chatId=chatId;
        this.mode=mode;
        this.status=status;
        this.fileId=fileId;
        this.createdTime=createdTime;
        this.userId=userId;
        this.count=count;
    }
    /**
     * Each value goes to the ChatMessage parameter of the same meaning (userId as the sender, the
     * file id as the message id, the created time as sent and created time); the message has no
     * conversation id, display name or type yet. The meta and msgMeta are passed as
     * they stand here; no setter assigns them, so they stay null.
     */
    public ChatMessage build() {
        // userId is passed as its decimal text, so 0 becomes "0" rather than null.
        return new ChatMessage(null,chatId,String.valueOf(userId),null,fileId,createdTime,createdTime,0,caption,status,false,null,meta,msgMeta);
    }
    /**
     * The setters return this for chaining, and a later call overwrites an earlier one.
     */
    public ChatMessageBuilder setCaption(String caption) {
        this.caption=caption;
        return this;
    }
    /**
     * Hidden defaults to false when this setter is not called.
     */
    public ChatMessageBuilder setHidden(boolean hidden) {
        this.hidden=hidden;
        return this;
    }
    public ChatMessageBuilder setThumbnail(String thumbnail) {
        this.thumbnail=thumbnail;
        return this;
    }
    public ChatMessageBuilder setDimensions(Hashtable dimensions) {
        this.dimensions=dimensions;
        return this;
    }
    public ChatMessageBuilder setImageUrl(String imageUrl) {
        this.imageUrl=imageUrl;
        return this;
    }

}
