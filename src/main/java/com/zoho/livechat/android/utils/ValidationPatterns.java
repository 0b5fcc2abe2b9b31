package com.zoho.livechat.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a validation format against one of the rule patterns and hands out its groups. Group 1
 * of the length rules is the rule text, "min-max" or "max", e.g. "number_length:3-5" or
 * "text_length:20".
 */
public class ValidationPatterns {

    public static final Pattern NUMBER_LENGTH = Pattern.compile("number_length:\\s*([0-9\\s-]+)");
    public static final Pattern TEXT_LENGTH = Pattern.compile("text_length:\\s*([0-9\\s-]+)");

    private final Pattern pattern;
    /**
     * Holds only the latest match, so group always reads what the last matches call saw.
     */
    private Matcher matcher;

    public ValidationPatterns(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String format) {
        matcher = pattern.matcher(format);
        // The whole format must match, so any text after the numbers makes this false.
        return matcher.matches();
    }

    /**
     * The group of the last {@link #matches(String)} call.
     */
    public String group(int index) {
        // Before any matches call this throws NullPointerException; after a failed match it throws
        // IllegalStateException.
        return matcher.group(index);
    }
}
