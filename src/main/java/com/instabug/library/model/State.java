package com.instabug.library.model;

import java.util.ArrayList;

/**
 * The app's state when a report was made: its state items and its log items, each a key and value.
 */
public class State {
    private final ArrayList<StateItem> stateItems;
    private final ArrayList<StateItem> logsItems;

    /**
     * Both lists are kept as given, so changes made by the caller show through the getters.
     */
    public State(ArrayList<StateItem> stateItems, ArrayList<StateItem> logsItems) {
        this.stateItems = stateItems;
        this.logsItems = logsItems;
    }

    public ArrayList<StateItem> getStateItems() {
        return stateItems;
    }

    public ArrayList<StateItem> getLogsItems() {
        return logsItems;
    }

    public static class StateItem {
        private final String key;
        private final Object value;

        public StateItem(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
