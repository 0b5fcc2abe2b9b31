package com.zoho.livechat.android.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zoho.livechat.android.ChatManager;

/**
 * Plays one audio track at a time with Android's MediaPlayer, keyed by the track's key. While a
 * track plays, its position is saved in {@link AudioProgress} and given to its listener.
 */
public class AudioPlayer {

    /**
     * A playing track reports its position about five times a second.
     */
    private static final int TICK_MS = 200;

    /**
     * Ticks run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MediaPlayer player;
    private static String currentKey;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself only while playing, so a pause, release or completion ends
            // the loop.
            if (player != null && player.isPlaying()) {
                report(currentKey, player.getCurrentPosition(), false);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static boolean isPlaying(String key) {
        // key must not be null.
        return key.equals(currentKey) && player != null && player.isPlaying();
    }

    /** The key of the loaded track, playing or paused; null when none is. */
    public static String getCurrentlyPlaying() {
        return currentKey;
    }

    /**
     * Plays the track from positionMs, or pauses it when positionMs is -1. Another track that is
     * loaded is stopped first, its position kept.
     */
    public static void initMediaPlayer(final String key, Uri uri, int positionMs) {
        if (positionMs == -1) {
            // currentKey is set only while player is set, so player is not null here. A pause for
            // a track that is not playing does nothing.
            if (key.equals(currentKey) && player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(tick);
                AudioProgress.setProgress(key, player.getCurrentPosition());
            }
            return;
        }
        if (!key.equals(currentKey)) {
            // Saves the old track's position before dropping it.
            release();
            try {
                player = new MediaPlayer();
                player.setDataSource(ChatManager.ensureInitialized().getContext(), uri);
                player.prepare();
            } catch (Exception e) {
                ChatUtils.logException(e);
                // A failed load leaves no track loaded and currentKey null.
                release();
                return;
            }
            currentKey = key;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // release first saves the end position, then report overwrites it with 0. With
                    // complete set, the track starts again from the beginning.
                    release();
                    report(key, 0, true);
                }
            });
        }
        player.seekTo(positionMs);
        player.start();
        // The tick is removed before being posted, so only one tick loop runs.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private static void report(String key, int position, boolean complete) {
        // The position is saved before the listener is called, so a listener that reads
        // getProgress sees the new value.
        AudioProgress.setProgress(key, position);
        AudioProgress.ProgressListener listener = AudioProgress.getListener(key);
        if (listener != null) {
            listener.onProgress(position, complete);
        }
    }

    private static void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            if (currentKey != null) {
                AudioProgress.setProgress(currentKey, player.getCurrentPosition());
            }
            player.release();
        }
        player = null;
        currentKey = null;
    }
}
