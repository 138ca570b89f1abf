/*
 * Plain TCP printer transport. open connects a socket to host and port within the configured
 * timeout and keeps its streams, and close drops them. setHost closes the socket so the next open
 * dials the new host. State changes and stream getters are synchronized on the instance, and the
 * getters return null unless the socket is open. probe checks reachability on its own short-lived
 * socket without touching the held connection.
 */
package printer.transport;

import android.text.TextUtils;

import app.display.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpTransport implements PrinterTransport
{
    /**
     * Not final because setHost may replace it; it is read under the instance lock.
     */
    private String host;
    private final int port;
    private final int timeout;
    private final String owner;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public TcpTransport(String host, int port, int timeout, String owner)
    {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.owner = owner == null ? "UNKNOWN" : owner;
    }

    private void resetConnection()
    {
        // Closing the socket also closes its streams, so only the references need clearing.
        closeQuietly(this.socket);
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    public synchronized String getEndpoint()
    {
        return "tcp:" + this.host + ":" + this.port;
    }

    @Override
    public synchronized void close()
    {
        boolean opened = this.socket != null;
        resetConnection();
        if (opened)
            logDebug("closed");
    }

    public synchronized boolean hasTarget()
    {
        return !TextUtils.isEmpty(this.host) && this.port > 0;
    }

    public synchronized boolean open()
    {
        if (isOpen())
            return true;

        if (!hasTarget())
        {
            logWarn("open_failed reason=no_target");
            return false;
        }

        resetConnection();

        // Connects a local socket and stores it in the fields only after connect succeeds, so a
        // failed attempt leaves the transport closed.
        Socket socket = new Socket();
        try
        {
            socket.setKeepAlive(true);
            // timeout is in milliseconds; 0 waits with no limit.
            socket.connect(new InetSocketAddress(this.host, this.port), this.timeout);

            this.input = socket.getInputStream();
            this.output = socket.getOutputStream();
            this.socket = socket;

            logWarn("connected");
            return true;
        }
        catch (IOException e)
        {
            closeQuietly(socket);
            logWarn("connect_failed reason=" + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized InputStream getInputStream()
    {
        return isOpen() ? this.input : null;
    }

    @Override
    public synchronized OutputStream getOutputStream()
    {
        return isOpen() ? this.output : null;
    }

    public boolean probe(byte[] probePayload)
    {
        String probeHost;
        // Copies host under the lock, then connects outside it, so a slow probe does not block
        // open, close or the getters; port is final and needs no lock.
        synchronized (this)
        {
            probeHost = this.host;
        }

        if (TextUtils.isEmpty(probeHost))
        {
            logWarn("probe_failed reason=no_target");
            return false;
        }

        Socket probeSocket = new Socket();
        try
        {
            probeSocket.setKeepAlive(true);
            probeSocket.connect(new InetSocketAddress(probeHost, this.port), timeout);
            // A null or empty payload makes this a bare connect check.
            if (probePayload != null && probePayload.length > 0)
            {
                OutputStream os = probeSocket.getOutputStream();
                os.write(probePayload);
                os.flush();
            }
            logWarn("probe_succeeded");
            return true;
        }
        catch (IOException e)
        {
            logWarn("probe_failed reason=" + e.getMessage());
            return false;
        }
        finally
        {
            // The probe socket is closed whether or not the connect or write succeeded.
            closeQuietly(probeSocket);
        }
    }

    public synchronized void setHost(String host)
    {
        // TextUtils.equals treats two nulls as equal, so setting the same host, null included,
        // keeps the current connection.
        if (TextUtils.equals(this.host, host))
            return;

        close();
        this.host = host;
    }

    @Override
    public synchronized boolean isOpen()
    {
        // These checks reflect only local socket state; a peer that has dropped the link still
        // looks open until a write fails.
        return this.socket != null && this.socket.isConnected() && !this.socket.isClosed() && this.output != null;
    }

    private static void closeQuietly(Socket closeable)
    {
        if (closeable == null)
            return;

        try
        {
            closeable.close();
        }
        catch (IOException ignored)
        {
        }
    }

    private void logWarn(String message)
    {
        AppState.log.warn("PRINTER_TRANSPORT TCP" + describe() + " " + message);
    }

    private String describe()
    {
        return " owner=" + this.owner + " host=" + this.host + " port=" + this.port;
    }

    private void logDebug(String message)
    {
        AppState.log.debug("PRINTER_TRANSPORT TCP" + describe() + " " + message);
    }
}
