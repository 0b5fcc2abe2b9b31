/*
 * Sends requests over a Transport on a pool of worker threads and tracks them until they expire.
 * send tags each request with a mobile header and queues a RequestSender on the executor. The
 * sender checks that the request is new and that the manager is connected. It then calls onSent,
 * records the request by id as pending, registers it with the TimeoutCleaner, marks it sent and
 * writes its JSON to the transport. TimeoutCleaner later hands back overdue requests through
 * removeExpired, which calls onFailed and drops them from the pending map. start must run before
 * any send, or every request fails with "No connection available".
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.network.messaging.protocol.exception.EmptyException;
import com.zoho.livechat.android.network.messaging.protocol.exception.MessageException;
import com.zoho.livechat.android.network.messaging.protocol.request.timeout.HeartbeatTimer;
import com.zoho.livechat.android.network.messaging.protocol.request.timeout.TimedEntry;
import com.zoho.livechat.android.network.messaging.protocol.transport.Transport;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestManager {


	class SyncLock {};

	private Transport connection;
	private TimedEntry heartbeat;

	private String ticketKey = "IAMAGENTTICKET";

	/**
	 * -1 means not connected and 1 means connected. Only start sets it to 1; a sender that sees
	 * any other value resets it to -1.
	 */
	private int state = -1;
	
	private Object monitor = new Object();

	private SyncLock sendLock = new SyncLock();

	/**
	 * Pending requests keyed by request id, from the moment of sending until they expire.
	 */
	private ConcurrentHashMap<String, Request2> pendingRequests = new ConcurrentHashMap<String, Request2>(500, 0.8f, 32);
	private TimeoutCleaner timeoutCleaner = new TimeoutCleaner(this);
	private long timeoutMillis;


	/**
	 * Up to 20 sends run at once, so requests may reach the transport in a different order than
	 * they were submitted.
	 */
	public ExecutorService executor = Executors.newFixedThreadPool(20);

	private LinkedBlockingQueue<Hashtable> queue = new LinkedBlockingQueue<>();

	private boolean closed = false;

	class RequestSender implements Runnable {

		Request2 request;

		public RequestSender(Request2 r) {
			this.request = r;
		}

		@Override
		public void run() {
			try {
				// A request can go out only once. Sending the same object again fails with code
				// 107 and triggers onFailed.
				if (this.request.getState() != 0) {
					throw new RequestException(107, "Invalid State");
				}
				// This reads the state recorded by start and does not ask the transport again.
				if (state != 1) {
					state = -1;
					throw new RequestException(101, "No connection available");
				}
				// The listener must be set before sending. Otherwise a NullPointerException is
				// thrown here, and neither catch block handles it.
				this.request.getListener().onSent(this.request);
				// The request is recorded as pending and registered for expiry before it is
				// written, so a slow transport write is still covered by the timeout.
				pendingRequests.put(this.request.getId(), this.request);
				timeoutCleaner.add(this.request);
				this.request.setState(1);
				connection.send(JsonConverter.toJsonString(this.request.toMap()));
			} catch (RequestException e) {
				ChatUtils.log(e.getMessage());
				this.request.getListener().onFailed(this.request);
			} catch (EmptyException e) {
				// Transport errors are only logged here. The listener is not told, and the request
				// stays pending until it expires.
				ChatUtils.logException(e);
			}
		}

	}

	/**
	 * Should always be created via create()
	 */
	private RequestManager() {  }

	public static RequestManager create() {
		RequestManager manager = new RequestManager();
		return manager;
	}

	/**
	 * Send abstraction layer for commands/requests
	 * 
	 * @param r
	 */
	private void submit(Request2 r) {
		try {
			RequestSender requestSender = new RequestSender(r);
			// Returns at once; the actual send happens on a pool thread.
			executor.submit(requestSender);
		} catch (Exception e) {
			ChatUtils.logException(e);
		}
	}

	long getTimeoutMillis() {
		return this.timeoutMillis;
	}

	/**
	 * Called by TimeoutCleaner for each overdue request. The listener hears onFailed before the
	 * entry is removed.
	 */
	void removeExpired(Request2 request) {
		request.getListener().onFailed(request);
		pendingRequests.remove(request.getId());
	}

	/**
	 * Check if the current manager servers transport is active and ready to send/stream data
	 * 
	 * @return
	 * @throws EmptyException
	 */
	public boolean isConnected() throws EmptyException {
		// Returns false when start has not yet supplied a transport.
		return (connection != null) ? connection.isConnected() : false;
	}

	/**
	 * Send a request over the current transport
	 * 
	 * @param data
	 * @throws MessageException
	 */


	public void send(Request2 data) throws MessageException {
		// The header replaces any earlier value under the same name. A null request skips the
		// header but is still submitted.
		if(data!=null)
			data.addHeader("X-PEX-MOBILE", "true");
		submit(data);
	}

	/**
	 * Takes the transport, the status entry and the request timeout, then connects; state 1 once
	 * the transport is up.
	 */
	public void start(Transport transport, TimedEntry entry, long timeout) {
		// The timeout is stored before connecting, so TimeoutCleaner reads the new value for every
		// later request.
		this.connection = transport;
		this.heartbeat = entry;
		this.timeoutMillis = timeout;
		connection.connect();
		// The state reflects the transport only at this moment. Example: a transport that is still
		// connecting gives -1, and every following send fails.
		state = connection.isConnected() ? 1 : -1;
	}

	public void stop() throws EmptyException {
		if (connection != null)
			connection.connect();
		// Only a HeartbeatTimer entry is rescheduled. Setting immediate makes it fire after 10 ms
		// and then every 10 ms.
		if ((heartbeat != null) && (heartbeat instanceof HeartbeatTimer))
			((HeartbeatTimer)heartbeat).schedule(0, true);
	}
	
	private ConnectionListener listener;
	
	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

}
