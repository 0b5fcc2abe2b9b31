/*
 * Describes one prompt entry a plugin offers: its display order, icon resource, texts, a badge
 * count, whether a screenshot must be taken first, an identifier, and nested sub-options that form
 * a tree. Every field is final, set once in the constructor and only read through getters.
 */
package com.instabug.library.core.plugin;

import java.util.ArrayList;

/**
 * An option a plugin offers in the invocation prompt, with its sub-options.
 */
public class PluginPromptOption {
    private final int order;
    private final int icon;
    private final String title;
    private final String description;
    private final int promptOptionIdentifier;
    /**
     * Stored and returned as the same list, not copied, so a change to it shows through
     * getSubOptions; it is null when the constructor got null.
     */
    private final ArrayList<PluginPromptOption> subOptions;
    private final int notificationCount;
    private final boolean initialScreenshotRequired;

    /**
     * The parameter order differs from the field order: notificationCount and
     * initialScreenshotRequired come before the identifier.
     */
    public PluginPromptOption(int order, int icon, String title, String description, int notificationCount,
                              boolean initialScreenshotRequired, int promptOptionIdentifier, ArrayList<PluginPromptOption> subOptions) {
        this.order = order;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.promptOptionIdentifier = promptOptionIdentifier;
        this.subOptions = subOptions;
        this.notificationCount = notificationCount;
        this.initialScreenshotRequired = initialScreenshotRequired;
    }

    public int getOrder() {
        return order;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPromptOptionIdentifier() {
        return promptOptionIdentifier;
    }

    public ArrayList<PluginPromptOption> getSubOptions() {
        return subOptions;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public boolean isInitialScreenshotRequired() {
        return initialScreenshotRequired;
    }
}
