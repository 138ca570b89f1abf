package printer.transport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opening is not part of this interface; each transport provides its own open or connect path.
 */
public interface PrinterTransport {

    boolean isOpen();

    void close();

    InputStream getInputStream();

    OutputStream getOutputStream();

    /**
     * Starts connecting for transports that connect in the background (Bluetooth LE); true when an
     * attempt started or the transport is open already. Others are opened by their own open().
     */
    default boolean startConnect() {
        return isOpen();
    }

    /** Where the transport leads (address of the device), for logs. */
    default String address() {
        return "";
    }

    /** Names this transport in logs: its kind and address. */
    default String id() {
        return getClass().getSimpleName() + ":" + address();
    }
}
