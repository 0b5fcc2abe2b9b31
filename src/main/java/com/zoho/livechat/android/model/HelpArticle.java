/*
 * Reads one help article from the current row of a database cursor. It takes the ids, category,
 * view and like counts, created and modified times, article text, rating state and info text, each
 * by column name.
 */
package com.zoho.livechat.android.model;

import android.database.Cursor;

public class HelpArticle {
    /**
     * The constructor always overwrites this initial 0 with the RATED_TYPE column.
     */
    private int ratedType = 0;
    private String articleId;
    private String categoryName;
    private String categoryId;
    private int visitorsViewed;
    private int likes;
    private int dislikes;
    private String deptId;
    private long createdTime;
    private long modifiedTime;
    private String articleMessage;
    private String articleInfo;

    /**
     * The cursor must already be on a row, and the query must select every column named below.
     */
    public HelpArticle(Cursor cursor) {
        articleId = cursor.getString(cursor.getColumnIndex("ARTICLE_ID"));
        categoryId = cursor.getString(cursor.getColumnIndex("CATEGORY_ID"));
        categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
        visitorsViewed = cursor.getInt(cursor.getColumnIndex("VISITORS_VIEWED"));
        likes = cursor.getInt(cursor.getColumnIndex("LIKES"));
        dislikes = cursor.getInt(cursor.getColumnIndex("DISLIKES"));
        deptId = cursor.getString(cursor.getColumnIndex("DEPT_ID"));
        createdTime = cursor.getLong(cursor.getColumnIndex("CTIME"));
        modifiedTime = cursor.getLong(cursor.getColumnIndex("MTIME"));
        articleMessage = cursor.getString(cursor.getColumnIndex("ARTICLE_MESSAGE"));
        ratedType = cursor.getInt(cursor.getColumnIndex("RATED_TYPE"));
        articleInfo = cursor.getString(cursor.getColumnIndex("ARTICLE_INFO"));
    }

    public String getArticleInfo() {
        return articleInfo;
    }

    public String getDeptId() {
        return deptId;
    }

    public int getDislikes() {
        return dislikes;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getLikes() {
        return likes;
    }

    public int getRatedType() {
        return ratedType;
    }

    public String getArticleMessage() {
        return articleMessage;
    }

    public int getVisitorsViewed() {
        return visitorsViewed;
    }
}
