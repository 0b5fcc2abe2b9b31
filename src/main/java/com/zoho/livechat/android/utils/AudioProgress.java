package com.zoho.livechat.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback position (ms) of each audio track, and the one listener that shows it, both by the
 * track's key. The position outlives the rows, so a recycled row shows where the track was left.
 */
public class AudioProgress {

    public interface ProgressListener {
        /** complete: playback of the track ended or stopped. */
        void onProgress(int progress, boolean complete);
    }

    /**
     * Positions stay after a track is released. A key never stored gives 0.
     */
    private static final Map<String, Integer> progress = new HashMap<>();
    /**
     * One listener per key. The last row registered for a track is the one told about it.
     */
    private static final Map<String, ProgressListener> listeners = new HashMap<>();

    public static synchronized int getProgress(String key) {
        Integer value = progress.get(key);
        return value == null ? 0 : value;
    }

    public static synchronized void setProgress(String key, int value) {
        progress.put(key, value);
    }

    /** Replaces the track's earlier listener. */
    public static synchronized void register(String key, ProgressListener listener) {
        listeners.put(key, listener);
    }

    public static synchronized ProgressListener getListener(String key) {
        return listeners.get(key);
    }
}
