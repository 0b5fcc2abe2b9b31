package com.zoho.livechat.android.network.messaging.protocol.transport;

import com.zoho.livechat.android.utils.ChatUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Map;

/**
 * Transport over a plain socket to the push server at "host:port": one JSON text per line, the
 * connection headers first.
 */
public class SocketTransport extends Transport {

	private String host;
	private int port;
	private Map<String, String> headers;
	private Socket socket;
	private Writer writer;

	public SocketTransport(String address, Map<String, String> headers) {
		int colon = address.lastIndexOf(':');
		this.host = address.substring(0, colon);
		this.port = Integer.parseInt(address.substring(colon + 1));
		this.headers = headers;
	}

	@Override
	public synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	/**
	 * Opens a new socket, closing any earlier one, and writes the headers; on failure the
	 * transport stays disconnected.
	 */
	@Override
	public synchronized void connect() {
		try {
			if (socket != null) {
				socket.close();
			}
			socket = new Socket(host, port);
			writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			write(new JSONObject(headers).toString());
		} catch (IOException e) {
			ChatUtils.logException(e);
			// The socket is left null, so isConnected() is false and send() refuses until the next
			// successful connect().
			socket = null;
		}
	}

	@Override
	public synchronized boolean send(String message) {
		if (!isConnected()) {
			return false;
		}
		try {
			write(message);
			return true;
		} catch (IOException e) {
			ChatUtils.logException(e);
			return false;
		}
	}

	private void write(String line) throws IOException {
		// The newline ends the message, because the server reads one JSON text per line. The flush
		// makes every call reach the socket at once.
		writer.write(line + "\n");
		writer.flush();
	}
}
