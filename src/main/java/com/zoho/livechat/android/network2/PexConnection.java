/*
 * Static holder for a single push connection shared by the whole app. connect lazily creates the
 * client and timer, then, when disconnected and a stored "annonid" exists, sets system properties
 * and headers and starts a socket transport with a timed request and stored timeout. state tracks
 * the lifecycle: send forwards requests only while CONNECTED, and resume stops the client whenever
 * state is not DISCONNECTED. All fields are static and no synchronization is shown, so callers
 * share this state across threads.
 */
package com.zoho.livechat.android.network2;

import android.content.SharedPreferences;
import android.util.Log;

import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.network.messaging.protocol.request.ConnectionListener;
import com.zoho.livechat.android.network.messaging.protocol.request.Request2;
import com.zoho.livechat.android.network.messaging.protocol.request.RequestException;
import com.zoho.livechat.android.network.messaging.protocol.request.RequestManager;
import com.zoho.livechat.android.network.messaging.protocol.request.timeout.TimedRequest;
import com.zoho.livechat.android.network.messaging.protocol.transport.SocketTransport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class PexConnection {

    /**
     * Shared single-thread executor handed out by getExecutorHolder.
     */
    private static ExecutorHolder executorHolder = new ExecutorHolder();
    private static ConnectionState state = ConnectionState.DISCONNECTED;
    private static RequestManager client;
    private static Timer reconnectTimer;
    private static boolean paused = false;
    private static int reconnectAttempts = 0;
    private static String sessionId = null;
    private static String tokenValue = null;
    private static boolean reconnectScheduled = false;
    /**
     * Values are in milliseconds: 5 s, 15 s, 30 s, 1 min and 15 min.
     */
    private static List<Long> reconnectDelays = Arrays.asList(5000L, 15000L, 30000L, 1 * 60 * 1000L, 15 * 60 * 1000L);
    /**
     * Sent as the x-pex-bw header value, 2097152 (2 × 1024 × 1024).
     */
    private static final Long maxBandwidth = 2097152L;


    public static void connect() {


        // Client and timer are created once and reused by every later call.
        if (client == null) {
            client = RequestManager.create();
            client.setListener( new DefaultPexListener());
        }

        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
        }

        // Returns before any state change when the client already reports a live connection.
        if (PexConnection.isConnected()) {
            return;
        }

        // CONNECTING only clears paused; the DISCONNECTED check below then skips, so no second
        // attempt starts.
        if (state == ConnectionState.CONNECTING) {
            paused = false;
        }

        // RECONNECT cancels pending timer tasks, resets the attempt count and drops to
        // DISCONNECTED, so the block below starts a fresh connection.
        if (state == ConnectionState.RECONNECT) {
            reconnectScheduled = false;
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer.purge();
            }
            reconnectAttempts = 0;
            state = ConnectionState.DISCONNECTED;
        }

        final SharedPreferences prefs = UiUtils.getPreferences();

        System.setProperty("enablelog", "false");

        // Without a stored "annonid" nothing is started and state keeps its current value.
        if (state == ConnectionState.DISCONNECTED && prefs.contains("annonid")) {
            state = ConnectionState.CONNECTING;
            reconnectScheduled = false;
            paused = false;

            prefs.getString("annonid", null);
            System.setProperty("pex.prd", "LD");
            System.setProperty("pex.config", "15");

            final Map<String, String> authHeaders = new HashMap<>();
            authHeaders.put("X-Pex-Agent", UiUtils.getUserAgent());
            authHeaders.put("x-pex-bw", String.valueOf(maxBandwidth));
            authHeaders.put("x-appkey", ChatUtils.getAppKey());

            // insid and pnskey reach the transport only as system properties, and only when
            // stored.
            if (prefs.contains("insid")) {
                System.setProperty("insid", prefs.getString("insid", null));
            }
            if (prefs.contains("pnskey")) {
                System.setProperty("pnskey", prefs.getString("pnskey", null));
            }

            TimedRequest statusRequest = new TimedRequest(ChatUtils.getAccessKey());

            // The stored "timeout" preference is used, defaulting to 30000 when absent.
            client.start(new SocketTransport(ApiConfig.getPushUrl(), authHeaders), statusRequest, prefs.getLong("timeout", 30000));
            // State is taken from isConnected right after start; if the socket is not up by then,
            // state returns to DISCONNECTED.
            state = isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }
    }

    public static ExecutorHolder getExecutorHolder() {
        return executorHolder;
    }

    public static ConnectionState getState() {
        return state;
    }

    /**
     * True only when a client exists and reports connected; an exception from the check is logged
     * and reported as false.
     */
    public static boolean isConnected() {
        try {
            if (client != null && client.isConnected() == true) {
                return true;
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
            return false;
        }
        return false;
    }

    /**
     * Requests are dropped without notice when not CONNECTED; exceptions from client.send are
     * logged, not rethrown.
     */
    public static void send(Request2 req) throws RequestException {
        if (state == ConnectionState.CONNECTED) {
            try {
                client.send(req);
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
        }
    }

    /**
     * Clears paused and stops the client but leaves state unchanged; a null client throws, and the
     * exception is caught and logged.
     */
    public static void resume() {

        try {
            if (state != ConnectionState.DISCONNECTED) {
                paused = false;
                client.stop();
                ChatUtils.log("PEX | RESUME");
            }
        } catch (Exception e) {
            Log.e(UiUtils.getLogTag(),e.toString());
        }
    }

    /**
     * Declares no members of its own; it is the listener attached when connect first creates the
     * client.
     */
    static class DefaultPexListener implements ConnectionListener {
    }

    public enum ConnectionState {
        CONNECTING,
        DISCONNECTED,
        RECONNECT,
        CONNECTED
    }
}
