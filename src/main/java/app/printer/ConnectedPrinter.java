package app.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.display.AppState;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;

/**
 * An ESC/POS printer on the network, reached over TCP on its raw print port.
 * <p>
 * {@link #ipAddress} is the address from the settings; {@link #ip} the one the socket is opened
 * to. A job runs as: {@link #openPrinter()} (connect), {@link #printKdsJob} (the lines are laid
 * out by the ESC/POS renderer and written to {@link #getOutputStream()}), then
 * {@link #completePrint()} (flush and close). Subclasses change one step: a KDS answers each
 * job, a buffered printer sends all bytes at once after a status check.
 */
public abstract class ConnectedPrinter extends BasePrinter {

    /** The raw print port of network receipt printers. */
    public static final int PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 10000;

    /** The printer's address as set. */
    public String ipAddress = "";
    /** The address the socket is opened to. */
    protected String ip = "";
    /** The last connection attempt succeeded. */
    protected volatile boolean online;
    /** The socket is open and writes went through. */
    protected volatile boolean connected;

    private final PrinterExecutor executor;
    private Socket socket;
    private OutputStream output;
    private InputStream input;

    protected ConnectedPrinter(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        this.connectionType = 0;
        this.executor = new PrinterExecutor(this);
    }

    // ======== addresses ========

    /** Sets the printer's address (as in the settings). */
    public void setAddress(String address) {
        ipAddress = address == null ? "" : address.trim();
    }

    /** Takes the address the settings gave as the one to print to. */
    protected void bindAddress(String address) {
        ip = address == null ? "" : address.trim();
        ipAddress = ip;
    }

    /** Prints to this address from now on, and connects to it. */
    protected boolean initAddress(String address) {
        ip = address == null ? "" : address.trim();
        return connect(ip);
    }

    public String getAddress() {
        return ip.isEmpty() ? ipAddress : ip;
    }

    // ======== connection ========

    /** Opens a socket to the address (its raw print port); false when it cannot be reached. */
    protected synchronized boolean connect(String address) {
        closePrinter();
        if (address == null || address.isEmpty()) {
            online = false;
            return false;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(READ_TIMEOUT_MS);
            socket = s;
            output = s.getOutputStream();
            input = s.getInputStream();
            online = true;
            connected = true;
            setConnected(true);
            return true;
        } catch (IOException e) {
            AppState.logger.error("printer ", getPrinterName(), " at ", address, " not reached: ", e.getMessage());
            try {
                s.close();
            } catch (IOException ignored) {
            }
            online = false;
            connected = false;
            setConnected(false);
            return false;
        }
    }

    /** Connects to the current address unless already connected. */
    protected boolean connect() {
        if (isConnected()) {
            return true;
        }
        return connect(getAddress());
    }

    /** Closes and opens the connection again. */
    protected boolean reconnect() {
        closePrinter();
        return connect(getAddress());
    }

    /** Connects before a job; printers that need more (a buffer, a fixed address) override. */
    public boolean openPrinter() {
        return openConnection();
    }

    @Override
    public boolean openConnection() {
        return connect();
    }

    /** Closes the socket. */
    public synchronized void closePrinter() {
        Socket s = socket;
        socket = null;
        output = null;
        input = null;
        connected = false;
        setConnected(false);
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                AppState.logger.debug(e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return connected && s != null && s.isConnected() && !s.isClosed();
    }

    /** Whether the printer can take a job. */
    public boolean isReady() {
        return isConnected();
    }

    /** Whether the printer answered the last time it was dialled. */
    public boolean isOnline() {
        return online;
    }

    protected synchronized OutputStream getOutputStream() {
        return output;
    }

    @Override
    protected OutputStream openOutputStream() {
        return getOutputStream();
    }

    protected synchronized InputStream openInputStream() {
        return input;
    }

    // ======== printing ========

    @Override
    public boolean printJob(BasePrintJob job) throws PrinterException, IOException {
        setCurrentJob(job);
        openPrinter();
        return printKdsJob(job);
    }

    /** Lays the job out and writes it, then completes the print. */
    protected boolean printKdsJob(BasePrintJob job) throws PrinterException, IOException {
        if (getOutputStream() == null) {
            throw new IOException("printer " + getPrinterName() + " at " + getAddress() + " not connected");
        }
        boolean printed;
        try {
            printed = executor.print(this, job);
        } catch (Throwable t) {
            closePrinter();
            throw t;
        }
        return completePrint() && printed;
    }

    /** Flushes what was written and closes the connection. */
    protected boolean completePrint() {
        OutputStream out = getOutputStream();
        try {
            if (out != null) {
                out.flush();
            }
            return out != null;
        } catch (IOException e) {
            AppState.logger.error("printer ", getPrinterName(), " write failed: ", e.getMessage());
            return false;
        } finally {
            closePrinter();
        }
    }

    @Override
    public void release() {
        closePrinter();
    }
}
