// Stand-in for android_serialport_api.SerialPortInterface (serial port library, native code): an
// open serial port's streams.
package android_serialport_api;

import java.io.InputStream;
import java.io.OutputStream;

public interface SerialPortInterface {
    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();
}
