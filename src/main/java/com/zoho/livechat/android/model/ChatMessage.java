/*
 * Holds one chat message, built either from explicit values or from a database row. The cursor
 * constructor copies the plain columns and parses three JSON text columns into the responded value
 * Hashtable, a MessageMeta and a BotMessage. A blank or unparsable column leaves its field null,
 * with the error logged through ChatUtils. hasInputCard and hasSuggestionList inspect the
 * BotMessage to decide which bot widgets apply. Setters let meta, bot meta, creation time, status
 * and responded value change after construction.
 */
package com.zoho.livechat.android.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.Hashtable;

public class ChatMessage {
    /**
     * Only the cursor constructor sets this from the _id column, so a message built from explicit
     * values keeps -1.
     */
    private int id = -1;
    private String chatId;
    private String convId;
    private String sender;
    private String dname;
    private String msgId;
    private long sentTime;
    private long createdTime;
    private int type;
    private int status;
    private String text;
    private boolean isBot;
    private Hashtable respondedValue;
    private MessageMeta meta;
    private BotMessage msgMeta;

    /**
     * Arguments are copied as given, with no null checks; id is not a parameter and stays -1.
     */
    public ChatMessage(String convId, String chatId, String sender, String dname, String msgId, long sentTime, long createdTime, int type, String text, int status, boolean isBot, Hashtable respondedValue, MessageMeta meta, BotMessage msgMeta) {
        this.convId = convId;
        this.chatId = chatId;
        this.sender = sender;
        this.dname = dname;
        this.msgId = msgId;
        this.sentTime = sentTime;
        this.createdTime = createdTime;
        this.type = type;
        this.text = text;
        this.status = status;
        this.isBot = isBot;
        this.respondedValue = respondedValue;
        this.meta = meta;
        this.msgMeta = msgMeta;
    }

    public MessageMeta getMeta() {
        return meta;
    }

    public String getChatId() {
        return chatId;
    }

    public String getConvId() {
        return convId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDname() {
        return dname;
    }

    public int getId() {
        return id;
    }

    public BotMessage getMsgMeta() {
        return msgMeta;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public Hashtable getRespondedValue() {
        return respondedValue;
    }

    public String getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getText() {
        return text;
    }

    public boolean isBot() {
        return isBot;
    }

    /**
     * The file the message carries (its meta's attachment), or null.
     */
    public MessageMeta getAttachment() {
        return meta == null ? null : meta.getAttachment();
    }

    public boolean hasInputCard() {
        BotMessage botMessage = getMsgMeta();
        // Needs bot meta that is a form message and carries a non-null suggestion list; unlike
        // hasSuggestionList, the sender's isBot flag is not consulted.
        return botMessage != null && botMessage.isFormMsg() && botMessage.getSuggestions() != null;
    }

    public boolean hasSuggestionList() {
        // Any message whose isBot flag is false gives false whatever its bot meta holds; for a bot
        // message both the input card and the suggestions must be non-null.
        if(isBot()) {
            BotMessage botMessage = getMsgMeta();
            return botMessage != null && botMessage.getInputCard() != null && botMessage.getSuggestions() != null;
        }
        return false;
    }

    public void setMeta(MessageMeta meta) {
        this.meta = meta;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setMsgMeta(BotMessage msgMeta) {
        this.msgMeta = msgMeta;
    }

    public void setRespondedValue(Hashtable respondedValue) {
        this.respondedValue = respondedValue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The cursor must already be on a row, and each column is looked up by name, so the query must
     * select all of these columns.
     */
    public ChatMessage(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        chatId = cursor.getString(cursor.getColumnIndex("CHATID"));
        convId = cursor.getString(cursor.getColumnIndex("CONVID"));
        sender = cursor.getString(cursor.getColumnIndex("SENDER"));
        dname = cursor.getString(cursor.getColumnIndex("DNAME"));
        msgId = cursor.getString(cursor.getColumnIndex("MSGID"));
        sentTime = cursor.getLong(cursor.getColumnIndex("STIME"));
        createdTime = cursor.getLong(cursor.getColumnIndex("CTIME"));
        type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        status = cursor.getInt(cursor.getColumnIndex("STATUS"));
        text = cursor.getString(cursor.getColumnIndex("TEXT"));
        // IS_BOT is stored as an integer, and only 1 counts as true; 0 or any other value gives
        // false.
        isBot = cursor.getInt(cursor.getColumnIndex("IS_BOT")) == 1;
        String respondedValue = cursor.getString(cursor.getColumnIndex("RESPONDED_VALUE"));
        // Each JSON column is parsed in its own try block, so a bad value in one column still lets
        // the remaining columns load. A failed parse or cast leaves that field null.
        try {
            if (!TextUtils.isEmpty(respondedValue)) {
                // The cast fails, and is caught below, when the text parses to something other
                // than a JSON object.
                this.respondedValue = (Hashtable) JsonConverter.parse(respondedValue);
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        String meta = cursor.getString(cursor.getColumnIndex("META"));
        try {
            if (!TextUtils.isEmpty(meta)) {
                Hashtable hashtable = (Hashtable) JsonConverter.parse(meta);
                // A parse that yields null skips the MessageMeta, so meta stays null rather than
                // wrapping an empty table.
                if (hashtable != null) {
                    this.meta = new MessageMeta(hashtable);
                }
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        String msgMeta = cursor.getString(cursor.getColumnIndex("MSGMETA"));
        try {
            if (!TextUtils.isEmpty(msgMeta)) {
                Hashtable hashtable = (Hashtable) JsonConverter.parse(msgMeta);
                if (hashtable != null) {
                    // The same rules as for META apply: an empty column, a null parse or an
                    // exception leaves msgMeta null.
                    this.msgMeta = new BotMessage(hashtable);
                }
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }
}
