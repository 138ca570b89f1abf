package screen;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import android_serialport_api.SerialPortInterface;
import app.display.AppLogger;

/**
 * The pole display on a serial port: "cls" clears it, any other command shows text (and the
 * second line). With no display attached (port null) nothing is sent.
 */
public final class ClientDisplayController {
    static SerialPortInterface port;

    private ClientDisplayController() {
    }

    public static void send(String command, String text, String line2) {
        if (port == null) {
            return;
        }
        try {
            OutputStream out = port.getOutputStream();
            out.write(0x0C);
            if (!"cls".equals(command)) {
                out.write((text == null ? "" : text).getBytes(StandardCharsets.US_ASCII));
                if (line2 != null) {
                    out.write('\n');
                    out.write(line2.getBytes(StandardCharsets.US_ASCII));
                }
            }
            out.flush();
        } catch (IOException e) {
            AppLogger.d("client display: " + e.getMessage());
        }
    }
}
