/*
 * Reads one article category from the current row of a database cursor, taking its id, name and
 * article count by column name.
 */
package com.zoho.livechat.android.model;

import android.database.Cursor;

public class ArticleCategory {
    private String categoryId;
    private int count;
    private String categoryName;

    /**
     * The cursor must already be on a row, and the query must select the CATEGORY_ID, COUNT and
     * CATEGORY_NAME columns.
     */
    public ArticleCategory(Cursor cursor) {
        categoryId = cursor.getString(cursor.getColumnIndex("CATEGORY_ID"));
        count = cursor.getInt(cursor.getColumnIndex("COUNT"));
        categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCount() {
        return count;
    }
}
