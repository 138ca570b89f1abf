package app.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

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

    /** What one connection to the bound port carried (GB18030 text), until the printer went quiet for 3 s. */
    public static String received(ServerSocket server) throws IOException {
        try (Socket client = server.accept()) {
            client.setSoTimeout(3000);
            InputStream in = client.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    got.write(buf, 0, n);
                }
            } catch (SocketTimeoutException quiet) {
                // the printer keeps the connection open
            }
            return new String(got.toByteArray(), Charset.forName("GB18030"));
        }
    }
}
