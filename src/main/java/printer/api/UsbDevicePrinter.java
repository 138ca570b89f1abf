package printer.api;

import android.hardware.usb.UsbDevice;

/** A printer attached to a USB device. */
public interface UsbDevicePrinter {

    UsbDevice getUsbDevice();
}
