package com.instabug.library.util;

import com.instabug.library.InstabugCustomTextPlaceHolder;

public class PlaceHolderUtils {
    /**
     * The app's text for the key when it set a non-empty one, otherwise the given text.
     */
    public static String getPlaceHolder(InstabugCustomTextPlaceHolder.Key key, String value) {
        String placeHolder = InstabugCustomTextPlaceHolder.get(key);
        // An empty text counts as unset, so the given text is used.
        return placeHolder == null || placeHolder.isEmpty() ? value : placeHolder;
    }
}
