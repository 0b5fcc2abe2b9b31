package com.zoho.livechat.android.cache;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.HashMap;

/**
 * Keeps rendered message texts, keyed by their source text, so each is rendered once.
 */
public class CacheManager {

    private static CacheManager instance;

    private final HashMap<String, Object> cache = new HashMap<>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The text rendered as HTML (line breaks kept); the result is cached under the text.
     */
    @SuppressWarnings("deprecation")
    public synchronized Spannable getSpannable(String text) {
        // A key may also hold a non-Spannable value (see get). Such a value is rendered and
        // overwritten here.
        Object cached = cache.get(text);
        if (cached instanceof Spannable) {
            return (Spannable) cached;
        }
        // Newlines become <br> first because HTML parsing would collapse them into spaces. A null
        // text throws NullPointerException here.
        Spannable spannable = new SpannableString(Html.fromHtml(text.replace("\n", "<br>")));
        cache.put(text, spannable);
        return spannable;
    }

    /**
     * What is cached under the key, or null.
     */
    public synchronized Object get(String key) {
        return cache.get(key);
    }
}
