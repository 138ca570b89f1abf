package cn.valririo.www.util;

import android.hardware.usb.UsbDevice;

/**
 * Keys that tell USB devices apart.
 */
public final class UsbDeviceUtil {

    private UsbDeviceUtil() {
    }

    /** "vendorId_productId_deviceName", e.g. "1155_22304_/dev/bus/usb/001/002"; "" for null. */
    public static String getDeviceKey(UsbDevice device) {
        if (device == null) {
            return "";
        }
        return device.getVendorId() + "_" + device.getProductId() + "_" + device.getDeviceName();
    }
}
