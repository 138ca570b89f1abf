package serial;

import java.io.File;
import java.io.IOException;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortInterface;

/** Opens one serial port (device path and baud rate) and closes it again. */
public class SerialPortHelper {
    private SerialPortInterface port;

    public SerialPortInterface open(String path, int baudRate) throws SecurityException, IOException {
        port = new SerialPort(new File(path), baudRate, 0);
        return port;
    }

    public void close() {
        if (port != null) {
            port.close();
            port = null;
        }
    }
}
