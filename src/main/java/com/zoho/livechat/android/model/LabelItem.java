package com.zoho.livechat.android.model;

/**
 * One row of ImageTextAdapter: a label and the URL of its icon.
 */
public class LabelItem {

    /**
     * A CharSequence, so the label can carry styled text with spans.
     */
    private CharSequence label;
    private String iconUrl;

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
