package com.zoho.livechat.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message text markup: *bold*, _italic_ and `highlight`, and blank markers shown as separators.
 */
public class SpannableUtils {

    private static final Pattern BOLD = Pattern.compile("\\*([^*\\n]+)\\*");
    private static final Pattern ITALIC = Pattern.compile("_([^_\\n]+)_");
    private static final Pattern HIGHLIGHT = Pattern.compile("`([^`\\n]+)`");

    /**
     * Removes the markup characters and styles what they enclose; a colour of 0 leaves that text's
     * colour as it is. singleLine turns line breaks into spaces (for one-line previews).
     */
    public static SpannableStringBuilder applyFormatting(Context context, SpannableStringBuilder builder, int boldColor, int italicColor, int highlightColor, boolean singleLine) {
        if (singleLine) {
            // Replacing one character with one keeps every index valid during the loop.
            for (int i = 0; i < builder.length(); i++) {
                if (builder.charAt(i) == '\n') {
                    builder.replace(i, i + 1, " ");
                }
            }
        }
        // Passes run in turn on the live builder: each removes its markers before the next scans,
        // and spans already set move with the text.
        style(builder, BOLD, Typeface.BOLD, boldColor);
        style(builder, ITALIC, Typeface.ITALIC, italicColor);
        style(builder, HIGHLIGHT, Typeface.NORMAL, highlightColor);
        return builder;
    }

    private static void style(SpannableStringBuilder builder, Pattern pattern, int textStyle, int color) {
        Matcher matcher = pattern.matcher(builder);
        int from = 0;
        while (matcher.find(from)) {
            int start = matcher.start();
            // Content end once the opening marker is gone. Example: "a *b* c" matches 2..5, so end
            // = 3; after both deletions "b" sits at 2..3.
            int end = matcher.end() - 2;
            // The closing marker goes first so the opening marker's index still holds.
            builder.delete(end + 1, end + 2);
            builder.delete(start, start + 1);
            if (textStyle != Typeface.NORMAL) {
                // NORMAL means highlight: colour only, no style span.
                builder.setSpan(new StyleSpan(textStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (color != 0) {
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A new matcher after each edit, since the builder changed under the old one; resuming
            // at end skips the text just styled.
            matcher = pattern.matcher(builder);
            from = end;
        }
    }

    /**
     * Each occurrence of marker (e.g. ten underscores) becomes a struck-through blank of the same
     * length, drawn as a separator line.
     */
    public static SpannableStringBuilder formatBlanks(SpannableStringBuilder builder, String marker) {
        int index = builder.toString().indexOf(marker);
        // An empty marker would match at every index, so the length check ends the loop at once.
        while (index >= 0 && marker.length() > 0) {
            int end = index + marker.length();
            for (int i = index; i < end; i++) {
                // Non-breaking spaces keep the blank from splitting across lines and cannot match
                // the marker again.
                builder.replace(i, i + 1, "\u00a0");
            }
            builder.setSpan(new StrikethroughSpan(), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = builder.toString().indexOf(marker, end);
        }
        return builder;
    }

    /**
     * Whether the text holds a web address, an email address or a phone number.
     */
    public static boolean containsLink(String text) {
        // Null counts as no link. Patterns.PHONE matches loosely, so a plain digit run such as
        // "123" counts as a number.
        return text != null && (Patterns.WEB_URL.matcher(text).find() || Patterns.EMAIL_ADDRESS.matcher(text).find()
                || Patterns.PHONE.matcher(text).find());
    }
}
