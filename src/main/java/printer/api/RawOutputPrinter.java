package printer.api;

import java.io.IOException;

/** A printer that takes raw bytes written straight to its device. */
public interface RawOutputPrinter {

    /** Whether the app may open the device. */
    boolean hasPermission();

    /** Which device the printer is (its id on the bus). */
    String getConnectionInfo();

    String getDeviceName();

    void write(byte[] data, int offset, int length) throws IOException;

    void flush() throws IOException;
}
