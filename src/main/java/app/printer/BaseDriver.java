/*
 * Adapts one PrinterTransport to the BasePrinter contract. Opening streams, checking connection
 * and availability, and release all go straight to the transport fixed at construction, and
 * subclasses choose the transport type.
 */
package app.printer;

import java.io.InputStream;
import java.io.OutputStream;

import printer.transport.PrinterTransport;

public abstract class BaseDriver<T extends PrinterTransport> extends BasePrinter {

    protected final T transport;

    /**
     * Rejecting null here lets every other method call transport without a check.
     */
    protected BaseDriver(T transport) {
        if (transport == null) {
            throw new IllegalArgumentException("transport == null");
        }
        this.transport = transport;
    }

    @Override
    protected synchronized OutputStream openOutputStream() {
        return transport.getOutputStream();
    }

    protected synchronized InputStream openInputStream() {
        return transport.getInputStream();
    }

    @Override
    public boolean isConnected() {
        return transport.isOpen();
    }

    @Override
    protected boolean isAvailable() {
        return transport.isOpen();
    }

    @Override
    public void release() {
        transport.close();
    }
}
