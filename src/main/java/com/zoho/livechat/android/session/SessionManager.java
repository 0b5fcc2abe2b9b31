package com.zoho.livechat.android.session;

/**
 * Session clock.
 */
public class SessionManager {

    /**
     * The time (epoch ms) the code stamps on actions and chats it changes now.
     */
    public static long getTimeSinceLastSync() {
        // Both methods read the wall clock, so the values follow the device's clock setting and
        // can go backwards when it is changed.
        return System.currentTimeMillis();
    }

    /**
     * Now (epoch ms), stamped on what is fetched now.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
