package com.zoho.livechat.android.model;

/**
 * Pairs a key with a display label; entries compare by label.
 */
public class SortableEntry implements Comparable<SortableEntry> {
    /**
     * Entries with a null label make compareTo throw NullPointerException.
     */
    private String key;
    private String label;

    public SortableEntry(String k, String l) {
        this.key = k;
        this.label = l;
    }

    @Override
    public int compareTo(SortableEntry another) {
        // Ordering uses case-sensitive String comparison of labels, so "b" sorts after "C".
        return this.getLabel().compareTo(another.getLabel());
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
