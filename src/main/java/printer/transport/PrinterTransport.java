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
}
