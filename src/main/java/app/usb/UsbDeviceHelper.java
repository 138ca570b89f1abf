package app.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * Opens one attached USB device (by vendor and product id) through UsbManager and keeps its
 * connection, so native code can use the connection's file descriptor or the device path.
 */
public class UsbDeviceHelper {
    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private String devicePath;

    public UsbDeviceHelper(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Opens the first attached device with the given ids. Returns the connection's file
     * descriptor, or -1 when no such device is attached, permission is missing or opening fails.
     * A connection opened before by this helper is closed first.
     */
    public int openDevice(int vendorId, int productId) {
        close();
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return -1;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() != vendorId || device.getProductId() != productId) {
                continue;
            }
            if (!usbManager.hasPermission(device)) {
                return -1;
            }
            UsbDeviceConnection opened;
            try {
                opened = usbManager.openDevice(device);
            } catch (RuntimeException e) {
                return -1;
            }
            if (opened == null) {
                return -1;
            }
            connection = opened;
            devicePath = device.getDeviceName();
            return opened.getFileDescriptor();
        }
        return -1;
    }

    /** The device node path (such as /dev/bus/usb/001/002) of the open device, or null. */
    public String getDevicePath() {
        return devicePath;
    }

    /** Closes the open connection, if any. */
    public void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        devicePath = null;
    }
}
