package com.zoho.livechat.android.model;

/**
 * A row of an icon list: its label and the address of its icon.
 */
public class LabelItem {
    private final CharSequence label;
    private final String iconUrl;

    public LabelItem(CharSequence label, String iconUrl) {
        this.label = label;
        this.iconUrl = iconUrl;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
