/*
 * Sends print data to a USB device over a bulk OUT endpoint and reads replies from a bulk IN
 * endpoint. open() only creates the stream wrappers and sets a flag. The USB connection, the
 * interface claim and the endpoint lookup are deferred to the first read or write, in
 * openEndpoint, which caches the endpoints until disconnect clears them. write retries failed
 * transfers by tearing the connection down and reopening it. On reopen, refreshDevice re-resolves
 * the device by path or by vendor, product, name and serial. open, close, read and write are
 * synchronized on the instance, and both stream wrappers call back into them.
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
import java.util.Map;
import java.util.Objects;

public class UsbBulkTransport implements PrinterTransport {

    /**
     * Timeout for each bulk transfer made by write; read takes its own timeout per call.
     */
    private final int timeoutMillis;
    /**
     * Limit on consecutive failed write attempts, clamped to at least 1 in the constructor.
     */
    private final int maxRetries;
    private final String owner;
    private final UsbManager usbManager;

    /**
     * Not final because refreshDevice may swap in the object from the current device enumeration.
     */
    private UsbDevice device;
    /**
     * The connection, claimed interface and both endpoints are set lazily by openEndpoint and
     * cleared together by disconnect.
     */
    private UsbDeviceConnection connection;
    private UsbInterface claimedInterface;
    private UsbEndpoint bulkOutEndpoint;
    private UsbEndpoint bulkInEndpoint;

    /**
     * A logical flag only: it can be true while no USB connection exists yet.
     */
    private boolean open;
    private BulkOutputStream outputStream;
    private BulkInputStream inputStream;

    public UsbBulkTransport(Context context,
                            UsbDevice device,
                            int timeoutMillis,
                            int maxRetries,
                            String owner) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
        this.timeoutMillis = timeoutMillis;
        // For example, a maxRetries of 0 or -2 becomes 1, so write gives up after the first failed
        // attempt.
        this.maxRetries = Math.max(1, maxRetries);
        this.owner = owner == null ? "UNKNOWN" : owner;
    }

    public synchronized UsbDevice getDevice() {
        return device;
    }

    public synchronized String getDeviceId() {
        return device == null ? null : String.valueOf(device.getDeviceId());
    }

    public synchronized String getDeviceName() {
        return device == null ? null : device.getDeviceName();
    }

    public synchronized boolean hasPermission() {
        return device != null && usbManager != null && usbManager.hasPermission(device);
    }

    /**
     * Does no USB I/O and does not require permission; permission is only logged here and enforced
     * later in openEndpoint.
     */
    public synchronized boolean open() {
        if (open) {
            return true;
        }
        if (device == null || usbManager == null) {
            logInfo("open_failed reason=no_target_or_manager");
            return false;
        }

        outputStream = new BulkOutputStream();
        inputStream = new BulkInputStream();
        open = true;
        logInfo("opened permission=" + usbManager.hasPermission(device));
        return true;
    }

    @Override
    public synchronized boolean isOpen() {
        return open && device != null;
    }

    public String getAddress() {
        return device == null ? "usb:null" : "usb:" + device.getDeviceName();
    }

    public TransportType getType() {
        return TransportType.USB_BULK;
    }

    @Override
    public synchronized InputStream getInputStream() {
        return open ? inputStream : null;
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        return open ? outputStream : null;
    }

    @Override
    public synchronized void close() {
        // read does not check the flag, so a connection can exist while open is false; counting
        // the connection makes such a close still log.
        boolean wasActive = open || connection != null;
        open = false;
        outputStream = null;
        inputStream = null;
        disconnect();
        if (wasActive) {
            logInfo("closed");
        }
    }

    /**
     * Returns the raw bulkTransfer result, which can be negative on failure or timeout, with no
     * retry. It does not require open() first and connects on demand through openEndpoint.
     */
    public synchronized int read(byte[] bytes, int offset, int length, int timeoutMs) throws IOException {
        if (bytes == null || length <= 0) {
            return 0;
        }
        checkBounds(bytes.length, offset, length);
        UsbEndpoint endpoint = openEndpoint(UsbConstants.USB_DIR_IN);
        int result = connection.bulkTransfer(endpoint, bytes, offset, length, timeoutMs);
        logDebug("read length=" + length + " result=" + result);
        return result;
    }

    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        if (bytes == null || length <= 0) {
            return;
        }
        checkBounds(bytes.length, offset, length);
        // Auto-opens, which only fails when the device or manager is missing.
        if (!open && !open()) {
            throw new IOException("USB transport is not open");
        }

        logDebug("write_start offset=" + offset + " count=" + length);
        int sent = 0;
        int failureCount = 0;
        // Each pass asks openEndpoint again; after a disconnect the cache is empty, so the
        // connection is rebuilt from scratch.
        while (sent < length) {
            try {
                UsbEndpoint endpoint = openEndpoint(UsbConstants.USB_DIR_OUT);
                int writeLength = writeBulk(connection, endpoint, bytes, offset + sent, length - sent, timeoutMillis);
                // writeBulk reports partial progress as a positive count, so only zero or a
                // negative value is treated as an error here.
                if (writeLength <= 0) {
                    throw new IOException("bulkTransfer result=" + writeLength);
                }

                sent += writeLength;
                // Resetting after progress makes maxRetries a limit on consecutive failures, not
                // on total failures.
                failureCount = 0;
            } catch (IOException exception) {
                failureCount++;
                logInfo("write_retry failure=" + failureCount + " progress=" + sent
                        + "/" + length + " reason=" + exception.getMessage());
                // With maxRetries 3, three failed attempts in a row without progress throw, with a
                // disconnect and a 50 ms pause before each retry.
                disconnect();
                if (failureCount >= maxRetries) {
                    logInfo("write_failed progress=" + sent + "/" + length);
                    // Bytes already counted in sent have reached the device and are not undone.
                    throw new IOException("USB打印失败，已发送" + sent + "/" + length + "字节", exception);
                }
                SystemClock.sleep(50);
            }
        }
        logDebug("write_complete count=" + length);
    }

    /**
     * Shared with UsbSerialTransport. It splits the range into chunks of the endpoint's max packet
     * size, or 4096 if that is not positive. It returns 0 for null arguments or a non-positive
     * length.
     */
    public static int writeBulk(UsbDeviceConnection connection,
                                UsbEndpoint endpoint,
                                byte[] bytes,
                                int offset,
                                int length,
                                int timeoutMillis) {
        if (connection == null || endpoint == null || bytes == null || length <= 0) {
            return 0;
        }

        int packetSize = endpoint.getMaxPacketSize();
        if (packetSize <= 0) {
            packetSize = 4096;
        }

        int written = 0;
        while (written < length) {
            // For example, 1000 bytes with a 512-byte packet go out as chunks of 512 and 488.
            int chunkLength = Math.min(length - written, packetSize);
            int result = connection.bulkTransfer(endpoint,
                    bytes,
                    offset + written,
                    chunkLength,
                    timeoutMillis);
            // Returns the bytes sent before the failure if there are any, so the caller can resume
            // from there; otherwise it returns the failing result itself.
            if (result <= 0) {
                AppState.INSTANCE.recordUsbTransferResult(result);
                AppState.INSTANCE.reportUsbTransferFailure();
                return written > 0 ? written : result;
            }

            written += result;
            // Pause in proportion to the amount just sent so the printer can keep up.
            int sleepMs = result / 328;
            // Integer division: a 512-byte chunk sleeps 1 ms, a 4096-byte chunk 12 ms, and a
            // 64-byte chunk not at all.
            if (sleepMs > 0) {
                SystemClock.sleep(sleepMs);
            }
        }
        return written;
    }

    /**
     * Returns the cached endpoint only while a connection also exists. Otherwise it re-resolves
     * the device and checks permission, then looks only at interface 0 for the first bulk endpoint
     * in the direction. It opens the connection and claims the interface as needed. Each failure
     * throws IOException.
     */
    private UsbEndpoint openEndpoint(int direction) throws IOException {
        UsbEndpoint cachedEndpoint = direction == UsbConstants.USB_DIR_OUT
                ? bulkOutEndpoint
                : bulkInEndpoint;
        if (connection != null && cachedEndpoint != null) {
            return cachedEndpoint;
        }

        refreshDevice();
        if (device == null) {
            throw new IOException("USB device unavailable");
        }
        if (!usbManager.hasPermission(device)) {
            throw new IOException("USB permission denied");
        }
        if (device.getInterfaceCount() == 0) {
            throw new IOException("USB interface not found");
        }

        UsbInterface usbInterface = device.getInterface(0);
        UsbEndpoint endpoint = findBulkEndpoint(usbInterface, direction);
        if (endpoint == null) {
            throw new IOException(direction == UsbConstants.USB_DIR_OUT
                    ? "USB bulk OUT endpoint not found"
                    : "USB bulk IN endpoint not found");
        }

        // Reuses a connection already opened for the other direction, so the interface is claimed
        // only once.
        if (connection == null) {
            connection = usbManager.openDevice(device);
            if (connection == null) {
                throw new IOException("USB openDevice returned null");
            }
        }
        if (claimedInterface == null) {
            // force=true lets Android detach a kernel driver. On refusal, the new connection is
            // closed so the next attempt starts over.
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close();
                connection = null;
                throw new IOException("USB claimInterface failed");
            }
            claimedInterface = usbInterface;
            logInfo("interface_claimed index=0");
        }

        if (direction == UsbConstants.USB_DIR_OUT) {
            bulkOutEndpoint = endpoint;
        } else {
            bulkInEndpoint = endpoint;
        }
        logDebug("endpoint_ready direction=" + (direction == UsbConstants.USB_DIR_OUT ? "OUT" : "IN")
                + " packet=" + endpoint.getMaxPacketSize());
        return endpoint;
    }

    /**
     * Returns the first match in endpoint index order, or null.
     */
    private static UsbEndpoint findBulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Exceptions from release and close are logged and swallowed, so the fields are always reset
     * afterwards.
     */
    private void disconnect() {
        bulkOutEndpoint = null;
        bulkInEndpoint = null;
        if (connection != null) {
            try {
                if (claimedInterface != null) {
                    connection.releaseInterface(claimedInterface);
                }
            } catch (Exception exception) {
                logDebug("release_failed reason=" + exception.getMessage());
            }
            try {
                connection.close();
            } catch (Exception exception) {
                logDebug("close_failed reason=" + exception.getMessage());
            }
        }
        claimedInterface = null;
        connection = null;
    }

    /**
     * Looks up the stored device path first. If the device re-enumerated under a new path, it
     * takes the first device with the same vendor, product and identity. If nothing matches, the
     * old object stays and the later permission or open steps fail.
     */
    private void refreshDevice() {
        if (usbManager == null || device == null) {
            return;
        }

        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        UsbDevice current = devices.get(device.getDeviceName());
        if (current != null) {
            device = current;
            return;
        }

        for (UsbDevice candidate : devices.values()) {
            if (candidate.getVendorId() == device.getVendorId()
                    && candidate.getProductId() == device.getProductId()
                    && sameDevice(device, candidate)) {
                device = candidate;
                return;
            }
        }
    }

    /**
     * getSerialNumber can throw SecurityException without permission; in that case only the
     * product names are compared.
     */
    private static boolean sameDevice(UsbDevice left, UsbDevice right) {
        try {
            return Objects.equals(left.getProductName(), right.getProductName())
                    && Objects.equals(left.getSerialNumber(), right.getSerialNumber());
        } catch (SecurityException exception) {
            return Objects.equals(left.getProductName(), right.getProductName());
        }
    }

    /**
     * Written as offset > length - count to avoid int overflow; for example, length 10, offset 8
     * and count 4 throws because 8 > 6.
     */
    private static void checkBounds(int length, int offset, int count) throws IOException {
        if (offset < 0 || count < 0 || offset > length - count) {
            throw new IOException("打印长度出错: length=" + length + ", offset=" + offset + ", count=" + count);
        }
    }

    private void logInfo(String message) {
        AppState.INSTANCE.info("PRINTER_TRANSPORT USB_BULK" + describe() + " " + message);
    }

    private void logDebug(String message) {
        AppState.INSTANCE.debug("PRINTER_TRANSPORT USB_BULK" + describe() + " " + message);
    }

    /**
     * The prefix shared by every log line, identifying the owner and the device.
     */
    private String describe() {
        if (device == null) {
            return " owner=" + owner + " device=null";
        }
        return " owner=" + owner
                + " vid=" + device.getVendorId()
                + " pid=" + device.getProductId()
                + " path=" + device.getDeviceName();
    }

    /**
     * Every write goes through the synchronized, retrying write, so the single-byte form does one
     * USB transfer per byte. close() closes the whole transport.
     */
    private final class BulkOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b) throws IOException {
            if (b != null) {
                write(b, 0, b.length);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            UsbBulkTransport.this.write(b, off, len);
        }

        @Override
        public void close() {
            UsbBulkTransport.this.close();
        }
    }

    private final class BulkInputStream extends InputStream {
        @Override
        public int read() throws IOException {
            byte[] value = new byte[1];
            // Any non-positive transfer result, including a 50 ms timeout, is mapped to -1.
            int read = UsbBulkTransport.this.read(value, 0, 1, 50);
            return read > 0 ? (value[0] & 0xFF) : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Uses a fixed 50 ms timeout and passes negative transfer results through unchanged.
            return UsbBulkTransport.this.read(b, off, len, 50);
        }

        @Override
        public void close() {
            UsbBulkTransport.this.close();
        }
    }
}
