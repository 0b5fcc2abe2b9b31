/*
 * Pairs a label string with a raw list of items, both set once in the constructor and exposed
 * through getters.
 */
package com.zoho.livechat.android.model;

import java.util.ArrayList;

public class NamedList {

    private String label;
    private ArrayList items;

    public NamedList(String label, ArrayList items) {

        this.label = label;
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList getItems() {
        return items;
    }
}
