package app.printer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The printer port on this machine, bound for a test; two test JVMs run side by side, so a taken port is waited for. */
public final class PrinterPortBinder {
    private PrinterPortBinder() {
    }

    /** Binds port on 127.0.0.1, waiting up to two minutes while another test holds it. */
    public static ServerSocket bind(int port) throws IOException {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            } catch (BindException taken) {
                if (System.currentTimeMillis() > end) {
                    throw taken;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw taken;
                }
            }
        }
    }
}
