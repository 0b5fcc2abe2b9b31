/*
 * A serializable tree node for the invocation dialog. It holds an entry's order, icon resource,
 * texts, badge, screenshot flag and identifier, and it is linked both ways: sub-items point down
 * and parent points up. Because items travel between screens by serialization, every field,
 * including parent and sub-items, must stay serializable.
 */
package com.instabug.library.invocation.invocationdialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An entry of the invocation dialog, built from a prompt option; sub-items point back at it.
 */
public class InstabugDialogItem implements Serializable {
    private int order;
    private int resDrawable;
    private String title;
    private String description;
    private int badge;
    private boolean initialScreenshotRequired;
    /**
     * Points back to the containing item and is null unless setParent was called; Java
     * serialization writes each object once, so this cycle with sub-items survives.
     */
    private InstabugDialogItem parent;
    /**
     * Set and returned as the same list, not a copy, so a change through one reference shows
     * through the other.
     */
    private ArrayList<InstabugDialogItem> subItems;
    private int identifier;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setResDrawable(int resDrawable) {
        this.resDrawable = resDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setInitialScreenshotRequired(boolean initialScreenshotRequired) {
        this.initialScreenshotRequired = initialScreenshotRequired;
    }

    public InstabugDialogItem getParent() {
        return parent;
    }

    public void setParent(InstabugDialogItem parent) {
        this.parent = parent;
    }

    public ArrayList<InstabugDialogItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<InstabugDialogItem> subItems) {
        this.subItems = subItems;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
