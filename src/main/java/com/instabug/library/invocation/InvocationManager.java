/*
 * A lazily created shared registry that keeps prompt options in the order they were added; every
 * access is synchronized on the one instance.
 */
package com.instabug.library.invocation;

import com.instabug.library.core.plugin.PluginPromptOption;

import java.util.ArrayList;

/**
 * Holds the prompt options the plugins registered for the invocation dialog.
 */
public class InvocationManager {
    private static InvocationManager instance;
    private final ArrayList<PluginPromptOption> promptOptions = new ArrayList<>();

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public synchronized void addPromptOption(PluginPromptOption option) {
        promptOptions.add(option);
    }

    public synchronized ArrayList<PluginPromptOption> getAvailablePromptOptions() {
        // Returns a copy, so callers can iterate over it or change it while other threads add
        // options; the option objects themselves are shared.
        return new ArrayList<>(promptOptions);
    }
}
