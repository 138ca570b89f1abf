/*
 * Serial-port printer transport. open validates the device path and baud rate, creates a
 * SerialPort and keeps its streams; close or any failed step releases them all. Methods that touch
 * the port are synchronized on the instance, and the stream getters return null unless the port is
 * fully open. Changing the baud rate closes the port, and the next open uses the new rate.
 */
package printer.transport;

import android.text.TextUtils;

import android_serialport_api.SerialPort;

import app.display.AppState;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialTransport implements PrinterTransport
{
    private SerialPort port;
    private InputStream input;
    private OutputStream output;
    private final String path;
    private int baudRate;
    private final String owner;

    public SerialTransport(String path, int baudRate, String owner)
    {
        // A null path becomes empty, which isPathUsable rejects, so open fails instead of
        // throwing.
        this.path = path == null ? "" : path;
        this.baudRate = baudRate;
        this.owner = owner == null ? "UNKNOWN" : owner;
    }

    private void closeStreams()
    {
        closeQuietly(this.input);
        this.input = null;

        closeQuietly(this.output);
        this.output = null;

        if (this.port != null)
        {
            this.port.close();
            this.port = null;
        }
    }

    @Override
    public synchronized void close()
    {
        // Recorded before closing, so "closed" is logged only when a port was actually open.
        boolean opened = this.port != null;
        closeStreams();
        if (opened)
            logDebug("closed");
    }

    public boolean isPathUsable()
    {
        if (TextUtils.isEmpty(this.path) || this.baudRate <= 0)
            return false;

        File f = new File(this.path);
        // The device node must exist and be writable by this process.
        return f.exists() && f.canWrite();
    }

    public synchronized boolean open()
    {
        if (isOpen())
            return true;

        // Clears fields left half-set, such as a port whose output was lost, before a new attempt.
        closeStreams();

        if (!isPathUsable())
        {
            logWarn("open_failed reason=target_unavailable");
            return false;
        }

        try
        {
            this.port = new SerialPort(new File(this.path), this.baudRate, 0);
            this.output = this.port.getOutputStream();
            this.input = this.port.getInputStream();
            // A port without an output stream cannot print, so it is closed and reported as a
            // failure.
            if (this.output == null)
            {
                closeStreams();
                logWarn("open_failed reason=no_output_stream");
                return false;
            }

            logWarn("connected");
            return true;
        }
        catch (Exception e)
        {
            closeStreams();
            logWarn("open_failed reason=" + e.getMessage());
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

    public synchronized void setBaudRate(int baudRate)
    {
        if (this.baudRate == baudRate)
            return;

        // Closes any open port; the new rate takes effect on the next open call.
        close();
        this.baudRate = baudRate;
    }

    @Override
    public synchronized boolean isOpen()
    {
        return this.port != null && this.output != null;
    }

    private static void closeQuietly(Closeable closeable)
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
        AppState.log.warn("PRINTER_TRANSPORT SERIAL" + describe() + " " + message);
    }

    private String describe()
    {
        return " owner=" + this.owner + " path=" + this.path + " baudRate=" + this.baudRate;
    }

    private void logDebug(String message)
    {
        AppState.log.debug("PRINTER_TRANSPORT SERIAL" + describe() + " " + message);
    }

    public int getBaudRate()
    {
        return this.baudRate;
    }
}
