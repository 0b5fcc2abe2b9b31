/*
 * Copies one row of the conversations table into fields at construction and keeps no reference to
 * the cursor, so the caller may move or close the cursor afterwards. The cursor must already be on
 * a row, as ChatProvider.getChat ensures with moveToFirst before constructing.
 */
package com.zoho.livechat.android.model;

import android.database.Cursor;

/**
 * A conversation as the chat list shows it, read from a chat-store row. Columns: CHATID, CONVID,
 * VISITORID, DISPLAYID, STATUS (int), QUESTION, DEPTID, DEPTNAME, ATTENDER, ATTENDER_NAME,
 * ATTENDER_EMAIL, ATTENDER_IMAGE, IS_BOT_ATTENDER (int, 1 = true), ACKKEY, LASTMSG (JSON text or
 * plain text), LASTMSGTIME (long), UNREADCOUNT (int), SHOW_QUEUE (int, 1 = true), QUEUEPOSITION
 * (long), QUEUESTARTTIME (long).
 */
public class ChatBlock {
    private String chatId;
    private String conversationId;
    private String visitorId;
    private String displayId;
    private int status;
    private String question;
    private String departmentId;
    private String departmentName;
    private String attender;
    private String attenderName;
    private String attenderEmail;
    private String attenderImage;
    private boolean botAttender;
    private String ackKey;
    private String lastMessage;
    private long lastMessageTime;
    private int unreadCount;
    private boolean queuePositionEnabled;
    private long queuePosition;
    private long queueStartTime;
    /**
     * Not read from the cursor; it stays 0 until setLastModifiedTime is called.
     */
    private long lastModifiedTime;

    /**
     * Looks up each of the twenty columns by name, so their order in the row does not matter. The
     * query should return every column, which a null projection, as in ChatProvider.getChat, does.
     */
    public ChatBlock(Cursor cursor) {
        chatId = cursor.getString(cursor.getColumnIndex("CHATID"));
        conversationId = cursor.getString(cursor.getColumnIndex("CONVID"));
        visitorId = cursor.getString(cursor.getColumnIndex("VISITORID"));
        displayId = cursor.getString(cursor.getColumnIndex("DISPLAYID"));
        // Kept as the raw stored int; no meaning is given to its values here.
        status = cursor.getInt(cursor.getColumnIndex("STATUS"));
        question = cursor.getString(cursor.getColumnIndex("QUESTION"));
        departmentId = cursor.getString(cursor.getColumnIndex("DEPTID"));
        departmentName = cursor.getString(cursor.getColumnIndex("DEPTNAME"));
        attender = cursor.getString(cursor.getColumnIndex("ATTENDER"));
        attenderName = cursor.getString(cursor.getColumnIndex("ATTENDER_NAME"));
        attenderEmail = cursor.getString(cursor.getColumnIndex("ATTENDER_EMAIL"));
        attenderImage = cursor.getString(cursor.getColumnIndex("ATTENDER_IMAGE"));
        // Stored as INTEGER; only 1 reads as true, and 0 or any other value reads as false.
        botAttender = cursor.getInt(cursor.getColumnIndex("IS_BOT_ATTENDER")) == 1;
        ackKey = cursor.getString(cursor.getColumnIndex("ACKKEY"));
        // Kept as the raw stored text, JSON or plain; nothing here parses it.
        lastMessage = cursor.getString(cursor.getColumnIndex("LASTMSG"));
        lastMessageTime = cursor.getLong(cursor.getColumnIndex("LASTMSGTIME"));
        unreadCount = cursor.getInt(cursor.getColumnIndex("UNREADCOUNT"));
        // SHOW_QUEUE only sets the flag; QUEUEPOSITION and QUEUESTARTTIME are read whatever its
        // value.
        queuePositionEnabled = cursor.getInt(cursor.getColumnIndex("SHOW_QUEUE")) == 1;
        queuePosition = cursor.getLong(cursor.getColumnIndex("QUEUEPOSITION"));
        queueStartTime = cursor.getLong(cursor.getColumnIndex("QUEUESTARTTIME"));
    }

    public String getChatId() {
        return chatId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public int getStatus() {
        return status;
    }

    public String getQuestion() {
        return question;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getAttender() {
        return attender;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public String getAttenderEmail() {
        return attenderEmail;
    }

    public String getAttenderImage() {
        return attenderImage;
    }

    public boolean isBotAttender() {
        return botAttender;
    }

    public String getAckKey() {
        return ackKey;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isQueuePositionEnabled() {
        return queuePositionEnabled;
    }

    public long getQueuePosition() {
        return queuePosition;
    }

    public long getQueueStartTime() {
        return queueStartTime;
    }

    /**
     * The only field that can change after construction.
     */
    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
