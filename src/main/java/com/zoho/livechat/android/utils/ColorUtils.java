package com.zoho.livechat.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zoho.livechat.android.R;

/**
 * Colours, theme and background shapes.
 */
public class ColorUtils {

    /**
     * The colour of a colour resource, or of a theme attribute (such as android.R.attr.textColorPrimary)
     * resolved in the context's theme.
     */
    public static int getColor(Context context, int id) {
        // Attributes and colour resources are told apart by resource type, so one method takes
        // both; an id that is neither makes getResourceTypeName throw.
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(id, value, true);
            // An attribute may refer to a colour resource (resourceId set) or hold a literal
            // colour in data; an attribute absent from the theme leaves data at 0, fully
            // transparent.
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        return ContextCompat.getColor(context, id);
    }

    /**
     * The plain background of a message bubble: white, or dark grey in the dark theme.
     */
    public static int getDefaultBackground(Context context) {
        // Opaque ARGB values chosen by getThemeType, so they follow the configuration's night
        // mode.
        return getThemeType(context) == 1 ? 0xFF303030 : 0xFFFFFFFF;
    }

    /**
     * A shape (GradientDrawable.RECTANGLE = 0) filled with color, with corner radius and a stroke
     * of the given width and colour (all sizes in px).
     */
    public static Drawable createBackground(int shape, int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = createBackgroundDrawable(shape, color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A plain shape (e.g. GradientDrawable.OVAL = 1) filled with color.
     */
    public static GradientDrawable createBackgroundDrawable(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The colour at the given opacity in percent (0 transparent, 100 opaque).
     */
    public static int applyAlpha(int color, int percent) {
        // Keep percent within 0..100, since the alpha is not clamped. Example: 50 gives
        // round(127.5) = 128, alpha 0x80; the colour's own alpha is discarded.
        return (color & 0x00ffffff) | (Math.round(percent * 255 / 100f) << 24);
    }

    /**
     * The theme's secondary text colour, for hints.
     */
    public static int getDefaultTextColor(Context context) {
        return getColor(context, android.R.attr.textColorSecondary);
    }

    /**
     * An outline (rectangle, no fill) of the given stroke width (px) and colour.
     */
    public static Drawable createBorderDrawable(int strokeWidth, int color) {
        // A transparent fill and radius 0 leave a square-cornered stroke only.
        return createBackground(GradientDrawable.RECTANGLE, Color.TRANSPARENT, 0, strokeWidth, color);
    }

    /**
     * "DARK" in night mode, else "LIGHT".
     */
    public static String getThemeName(Context context) {
        return getThemeType(context) == 1 ? "DARK" : "LIGHT";
    }

    /**
     * 1 in night mode (dark theme), else 0 (light theme).
     */
    public static int getThemeType(Context context) {
        // uiMode also carries the UI mode type in other bits, so only the night bits are compared;
        // UI_MODE_NIGHT_UNDEFINED counts as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    /**
     * How reply suggestions are laid out: "VERTICAL" (wrapped lines) or "HORIZONTAL" (one
     * scrolling row), from the resource setting livechat_suggestion_layout.
     */
    public static String getSuggestionLayout(Context context) {
        // A string resource, so an app overrides it by redefining livechat_suggestion_layout; the
        // value is returned unchecked.
        return context.getString(R.string.livechat_suggestion_layout);
    }

    /**
     * The theme's accent colour.
     */
    public static int getThemeColor(Context context) {
        // The library's own attribute, not android.R.attr; a theme that lacks it gives 0 through
        // getColor.
        return getColor(context, R.attr.colorAccent);
    }
}
