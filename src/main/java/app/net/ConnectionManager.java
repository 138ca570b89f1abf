package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.display.AppLogger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.util.JsonUtil;

/**
 * The link from this device to the store's host device on the LAN, which forwards notices
 * (kitchen offers, invalid orders, deleted appointments, new tickets) to the other devices.
 *
 * <p>The host address is a setting ("host:port", preference file {@value #PREFS}); with none set
 * nothing is sent. Requests go out one JSON object a line over one TCP connection, opened when the
 * first request is sent and opened again after it breaks. Sending happens on one background
 * thread, in the order given; a request that cannot be delivered is logged and dropped (notices
 * are best-effort).
 */
public final class ConnectionManager {

    /** Preference file holding the host address. */
    public static final String PREFS = "host_link";
    private static final String KEY_HOST = "hostAddress";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "host-link");
        t.setDaemon(true);
        return t;
    });
    private Socket socket;
    private Writer writer;
    private String connectedTo;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        ManagerApp app = ManagerApp.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The host's "host:port", or "" when none is set. */
    public String getHostAddress() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(KEY_HOST, "");
    }

    /** Sets the host's "host:port" (blank clears it); an open link to another host is closed. */
    public void setHostAddress(String hostAddress) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_HOST, hostAddress == null ? "" : hostAddress.trim()).apply();
        }
        sender.execute(this::closeIfMoved);
    }

    /** Whether the link to the host is open now. */
    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /** Sends a request to the host in the background; nothing happens without a host address. */
    public void sendRequest(ForwardRequest request) {
        if (request == null) {
            return;
        }
        final String line = JsonUtil.getGson().toJson(request);
        sender.execute(() -> deliver(line));
    }

    private void deliver(String line) {
        String address = getHostAddress();
        if (address.isEmpty()) {
            AppLogger.getInstance().info("host link: no host address set, request not sent");
            return;
        }
        // One retry on a fresh connection: the old one may have been dropped by the host.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                Writer out = open(address);
                out.write(line);
                out.write('\n');
                out.flush();
                return;
            } catch (IOException | IllegalArgumentException e) {
                AppLogger.getInstance().warn("host link: send to " + address + " failed: " + e.getMessage());
                close();
            }
        }
    }

    private synchronized Writer open(String address) throws IOException {
        if (isConnected() && address.equals(connectedTo)) {
            return writer;
        }
        close();
        int colon = address.lastIndexOf(':');
        if (colon <= 0 || colon == address.length() - 1) {
            throw new IllegalArgumentException("host address needs host:port: " + address);
        }
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        s.setKeepAlive(true);
        socket = s;
        writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        connectedTo = address;
        return writer;
    }

    private synchronized void closeIfMoved() {
        if (connectedTo != null && !connectedTo.equals(getHostAddress())) {
            close();
        }
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        writer = null;
        connectedTo = null;
    }
}
