package com.instabug.library.core;

import android.content.Context;

import com.instabug.library.internal.storage.cache.db.InstabugDbHelper;

public class InstabugCore {

    public static InstabugDbHelper getInstabugDbHelper(Context context) {
        return new InstabugDbHelper(context);
    }
}
