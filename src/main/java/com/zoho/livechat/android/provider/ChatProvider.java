/*
 * Keeps the chat store in one SQLite file whose tables are created from SCHEMA when the file is
 * first made, and routes each content URI to a table by its first path segment. The
 * ContentProvider overrides pass selections and values straight to SQLite. The helper methods
 * build selections and ContentValues and go through the ContentResolver they are given, so they
 * never use this object's own database helper.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;

/**
 * The chat store: SQLite tables for messages, conversations, help articles and article
 * categories, served as content://{@link MessageContract#AUTHORITY}/&lt;table&gt;. Columns are
 * the ones ChatMessage, ChatBlock, HelpArticle and ArticleCategory read from a cursor. Rows with
 * the key of a stored row (MSGID, CHATID, ARTICLE_ID, CATEGORY_ID) replace it.
 * {@link #INSTANCE} holds the helpers callers use through a ContentResolver.
 */
public class ChatProvider extends ContentProvider {

    public static final ChatProvider INSTANCE = new ChatProvider();

    /**
     * Runs in order only when the database file is first created, so editing it leaves an existing
     * database unchanged. The UNIQUE key columns are what let insert's CONFLICT_REPLACE swap out a
     * stored row instead of adding another.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHATID TEXT, CONVID TEXT, SENDER TEXT, DNAME TEXT, MSGID TEXT UNIQUE, STIME INTEGER, CTIME INTEGER, TYPE INTEGER, STATUS INTEGER, TEXT TEXT, IS_BOT INTEGER, RESPONDED_VALUE TEXT, META TEXT, MSGMETA TEXT)",
            "CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHATID TEXT UNIQUE, CONVID TEXT, VISITORID TEXT, DISPLAYID TEXT, STATUS INTEGER, QUESTION TEXT, DEPTID TEXT, DEPTNAME TEXT, ATTENDER TEXT, ATTENDER_NAME TEXT, ATTENDER_EMAIL TEXT, ATTENDER_IMAGE TEXT, IS_BOT_ATTENDER INTEGER, ACKKEY TEXT, LASTMSG TEXT, LASTMSGTIME INTEGER, UNREADCOUNT INTEGER, SHOW_QUEUE INTEGER, QUEUEPOSITION INTEGER, QUEUESTARTTIME INTEGER)",
            "CREATE TABLE articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, ARTICLE_ID TEXT UNIQUE, CATEGORY_ID TEXT, CATEGORY_NAME TEXT, VISITORS_VIEWED INTEGER, LIKES INTEGER, DISLIKES INTEGER, DEPT_ID TEXT, CTIME INTEGER, MTIME INTEGER, ARTICLE_MESSAGE TEXT, RATED_TYPE INTEGER, ARTICLE_INFO TEXT)",
            "CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_ID TEXT UNIQUE, CATEGORY_NAME TEXT, COUNT INTEGER)"
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the file on the first getReadableDatabase or getWritableDatabase
        // call, so the tables are created on the first query or write, not here.
        helper = new SQLiteOpenHelper(getContext(), "livechat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no grouping; a null projection returns every column, which ChatBlock needs.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the row holding the same UNIQUE key and inserts the new one, so
        // the replacing row gets a new _id. If the insert fails, insertWithOnConflict gives -1 and
        // the returned URI ends in -1.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static String table(Uri uri) {
        // Later segments, such as the id that insert appends, are ignored, so they do not narrow a
        // query, update or delete.
        return uri.getPathSegments().get(0);
    }

    /**
     * The stored conversation with this chat id, or null.
     */
    public ChatBlock getChat(ContentResolver resolver, String chatId) {
        Cursor cursor = resolver.query(MessageContract.CONVERSATIONS, null, "CHATID=?", new String[]{chatId}, null);
        try {
            // Closing in finally is fine because ChatBlock copies every column before returning;
            // CHATID is UNIQUE, so at most one row matches.
            return cursor.moveToFirst() ? new ChatBlock(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a message (a stored message with the same MSGID is replaced).
     */
    public Uri insertMessage(ContentResolver resolver, ChatMessage message) {
        return resolver.insert(MessageContract.MESSAGES, toValues(message));
    }

    /**
     * Writes the message's current values over the stored row with its MSGID.
     */
    public int updateMessage(ContentResolver resolver, ChatMessage message) {
        // Returns the number of rows changed, 0 when no row has this MSGID; unlike insertMessage,
        // it never adds a row.
        return resolver.update(MessageContract.MESSAGES, toValues(message), "MSGID=?", new String[]{message.getMsgId()});
    }

    /**
     * A chat's messages, newest first.
     */
    public Cursor getMessages(ContentResolver resolver, String chatId) {
        // _id breaks ties between messages with the same STIME, putting the one inserted later
        // first.
        return resolver.query(MessageContract.MESSAGES, null, "CHATID=?", new String[]{chatId}, "STIME DESC, _id DESC");
    }

    /**
     * Fills all fourteen message columns except _id, so an update overwrites every stored field
     * with the message's current values, nulls included.
     */
    private static ContentValues toValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("CHATID", message.getChatId());
        values.put("CONVID", message.getConvId());
        values.put("SENDER", message.getSender());
        values.put("DNAME", message.getDname());
        values.put("MSGID", message.getMsgId());
        values.put("STIME", message.getSentTime());
        values.put("CTIME", message.getCreatedTime());
        values.put("TYPE", message.getType());
        values.put("STATUS", message.getStatus());
        values.put("TEXT", message.getText());
        // The boolean is stored as 1 or 0 in the INTEGER column.
        values.put("IS_BOT", message.isBot() ? 1 : 0);
        // Missing values go in as SQL NULL; the responded value is stored as JSON through
        // JsonConverter, and both meta objects as their toString text.
        values.put("RESPONDED_VALUE", message.getRespondedValue() == null ? null : JsonConverter.toJsonString(message.getRespondedValue()));
        values.put("META", message.getMeta() == null ? null : message.getMeta().toString());
        values.put("MSGMETA", message.getMsgMeta() == null ? null : message.getMsgMeta().toString());
        return values;
    }
}
