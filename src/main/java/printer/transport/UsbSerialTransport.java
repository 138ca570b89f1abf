/*
 * Sends print data to a USB-to-serial adapter through the bulk OUT endpoint of interface 0; it is
 * output-only, and getInputStream returns null. open connects eagerly: it opens the device, claims
 * the interface and sends two class control requests whose failure only logs a warning. Writes go
 * through writeData, which reopens if needed and resolves and caches the OUT endpoint. It then
 * sends either through UsbBulkTransport.writeBulk or one packet per transfer, depending on
 * WriteMode, and retries failures. closeConnection clears the stream, endpoint, connection and
 * interface together, so isOpen, which needs three of them, turns false.
 */
package printer.transport;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import app.display.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsbSerialTransport implements PrinterTransport {
    /**
     * BULK_HELPER hands the whole remaining range to writeBulk, which chunks and paces it;
     * FLOW_CONTROLLED_PACKET sends one max-size packet per loop pass.
     */
    public enum WriteMode {
        BULK_HELPER,
        FLOW_CONTROLLED_PACKET
    }

    private final UsbManager usbManager;
    private final UsbDevice device;
    private final int timeoutMillis;
    /**
     * Not clamped: with 0 or 1, the first failure already throws, because the failure count starts
     * at 1.
     */
    private final int maxRetries;
    private final WriteMode writeMode;
    private final String owner;

    private UsbDeviceConnection connection;
    private UsbInterface claimedInterface;
    private UsbEndpoint bulkOutEndpoint;
    private OutputStream outputStream;

    public UsbSerialTransport(Context context, UsbDevice device, int timeoutMillis, int maxRetries, WriteMode writeMode, String owner) {
        // A null context leaves usbManager null, so isAvailable is false and open fails.
        this.usbManager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
        this.timeoutMillis = timeoutMillis;
        this.maxRetries = maxRetries;
        this.writeMode = writeMode == null ? WriteMode.BULK_HELPER : writeMode;
        this.owner = owner == null ? "UNKNOWN" : owner;
    }

    public synchronized boolean open() {
        if (isOpen()) {
            return true;
        }
        // Clears any partial leftover state, such as a connection without a stream, before
        // reconnecting.
        closeConnection();
        if (!isAvailable()) {
            logInfo("open_failed reason=no_target");
            return false;
        }
        if (device.getInterfaceCount() == 0) {
            logInfo("open_failed reason=no_interface");
            return false;
        }
        connection = usbManager.openDevice(device);
        if (connection == null) {
            logInfo("open_failed reason=open_device");
            return false;
        }
        claimedInterface = device.getInterface(0);
        if (!connection.claimInterface(claimedInterface, true)) {
            logInfo("open_failed reason=claim_interface");
            closeConnection();
            return false;
        }
        // Both requests may fail without failing open; only a warning is logged.
        if (!sendControl(0x22, null, 0)) {
            logInfo("control_warning request=34");
        }
        // Line coding: 9600 baud, 1 stop bit, no parity, 8 data bits.
        if (!sendControl(0x20, new byte[]{(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08}, 7)) {
            logInfo("control_warning request=32");
        }
        outputStream = new SerialOutputStream();
        logInfo("connected mode=" + writeMode);
        return true;
    }

    @Override
    public synchronized void close() {
        boolean wasActive = connection != null;
        closeConnection();
        if (wasActive) {
            logInfo("closed");
        }
    }

    /**
     * Checks only for non-null references, not for permission or whether the device is still
     * attached.
     */
    public boolean isAvailable() {
        return usbManager != null && device != null;
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * Yields "" on null or on any exception; used by getAddress and the log prefix.
     */
    public String getDeviceName() {
        if (device == null) {
            return "";
        }
        try {
            return device.getDeviceName();
        } catch (Exception exception) {
            return "";
        }
    }

    public String getAddress() {
        return "usb-serial:" + getDeviceName();
    }

    @Override
    public synchronized boolean isOpen() {
        return connection != null && claimedInterface != null && outputStream != null;
    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        return isOpen() ? outputStream : null;
    }

    /**
     * Returns the cached endpoint, or re-claims the interface with force and scans for the first
     * bulk OUT endpoint. It returns null if the claim fails or none exists.
     */
    private UsbEndpoint ensureOutEndpoint() {
        if (bulkOutEndpoint != null) {
            return bulkOutEndpoint;
        }
        if (connection == null || claimedInterface == null) {
            return null;
        }
        if (!connection.claimInterface(claimedInterface, true)) {
            return null;
        }
        for (int i = 0; i < claimedInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = claimedInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                bulkOutEndpoint = endpoint;
                break;
            }
        }
        return bulkOutEndpoint;
    }

    private synchronized void writeData(byte[] data, int offset, int count) throws IOException {
        if (data == null || count <= 0) {
            return;
        }
        checkBounds(data.length, offset, count);
        // Reopens on demand, so a stream obtained before a close still works.
        if (!isOpen() && !open()) {
            throw new IOException("USB转串口未连接");
        }

        int written = 0;
        int failures = 0;
        while (written < count) {
            // A missing endpoint counts as a failure and waits 50 ms before the next try.
            UsbEndpoint endpoint = ensureOutEndpoint();
            if (endpoint == null) {
                failures++;
                if (failures >= maxRetries) {
                    throw new IOException("无法获取USB转串口输出端点");
                }
                SystemClock.sleep(50);
                continue;
            }

            int result;
            if (writeMode == WriteMode.FLOW_CONTROLLED_PACKET) {
                // For example, 200 bytes remaining with a 64-byte packet sends 64 now; the loop
                // sends the rest in later passes.
                int packetSize = endpoint.getMaxPacketSize() > 0 ? endpoint.getMaxPacketSize() : 64;
                int length = Math.min(count - written, packetSize);
                result = connection.bulkTransfer(endpoint, data, offset + written, length, timeoutMillis);
            } else {
                // writeBulk may return a partial count after a mid-way failure; that count is
                // taken as progress.
                result = UsbBulkTransport.writeBulk(connection, endpoint, data, offset + written, count - written, timeoutMillis);
            }

            // Dropping the cached endpoint makes the next pass re-claim the interface and rescan
            // it, while the connection itself is kept.
            if (result < 0) {
                failures++;
                bulkOutEndpoint = null;
                logInfo("write_retry failure=" + failures + " progress=" + written + "/" + count);
                if (failures >= maxRetries) {
                    throw new IOException("USB转串口发送失败，最终返回结果: " + result);
                }
                SystemClock.sleep(writeMode == WriteMode.FLOW_CONTROLLED_PACKET ? 60 : 50);
                continue;
            }
            // Zero keeps the endpoint; in BULK_HELPER mode the retry follows with no pause.
            if (result == 0) {
                failures++;
                if (failures >= maxRetries) {
                    throw new IOException("USB转串口传输挂起通道异常返回0");
                }
                if (writeMode == WriteMode.FLOW_CONTROLLED_PACKET) {
                    SystemClock.sleep(10);
                }
                continue;
            }
            written += result;
            // The reset makes maxRetries count only consecutive failures.
            failures = 0;
        }
        logDebug("write_complete count=" + count);
    }

    /**
     * Up to 10 attempts with a 200 ms timeout each; only a result equal to length counts as success.
     */
    private boolean sendControl(int request, byte[] data, int length) {
        // Attempts are not spaced out, so a request that keeps failing holds open's lock for about
        // 10 × 200 ms = 2 s.
        for (int i = 1; i <= 10; i++) {
            int result = connection.controlTransfer(0x21, request, 0x0000, 0, data, length, 200);
            if (result == length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exceptions from release and close are ignored; the stream is nulled first, so isOpen is
     * false from here on.
     */
    private void closeConnection() {
        outputStream = null;
        bulkOutEndpoint = null;
        if (connection != null) {
            if (claimedInterface != null) {
                try {
                    connection.releaseInterface(claimedInterface);
                } catch (Exception ignored) {
                }
            }
            try {
                connection.close();
            } catch (Exception ignored) {
            }
        }
        connection = null;
        claimedInterface = null;
    }

    /**
     * Same rule as in UsbBulkTransport: with length 10, offset 8 and count 4, the check throws
     * because 8 > 10 - 4.
     */
    private static void checkBounds(int length, int offset, int count) throws IOException {
        if (offset < 0 || count < 0 || offset > length - count) {
            throw new IOException("打印长度出错");
        }
    }

    /**
     * There is no close override, so closing this stream leaves the USB connection open.
     */
    private final class SerialOutputStream extends OutputStream {
        @Override
        public void write(int value) {
            // Single-byte writes are ignored.
        }

        @Override
        public void write(byte[] data) throws IOException {
            if (data != null) {
                write(data, 0, data.length);
            }
        }

        @Override
        public void write(byte[] data, int offset, int count) throws IOException {
            writeData(data, offset, count);
        }
    }

    private void logInfo(String message) {
        AppState.INSTANCE.info("PRINTER_TRANSPORT USB_SERIAL" + describe() + " " + message);
    }

    private void logDebug(String message) {
        AppState.INSTANCE.debug("PRINTER_TRANSPORT USB_SERIAL" + describe() + " " + message);
    }

    /**
     * Log prefix naming the owner and the device path.
     */
    private String describe() {
        return " owner=" + owner + " device=" + getDeviceName();
    }
}
