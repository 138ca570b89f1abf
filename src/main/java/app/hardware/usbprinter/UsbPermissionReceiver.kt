/*
 * Handles three USB broadcasts: the app's own permission result, device attach and device detach.
 * A permission result for a device with a printer interface shows a toast. When granted and
 * have2Register is set, it registers the printer through UsbPrinterManager; when denied, it posts
 * a type 4 event. afterPermissionGot then runs for every device in the result, printer or not.
 * Attach and detach pass the device to UsbPrinterManager.handleUsbEvent with code 11 or 12, and
 * also publish a DeviceEvent both as a broadcast and on the bus.
 */
package app.hardware.usbprinter

import cn.valririo.www.android_phone_pos.valririo.R
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Parcelable
import app.common.RamStatic
import app.display.AppLogger
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.DeviceEvent

class UsbPermissionReceiver(
    private val afterPermissionGot: (UsbDevice) -> Unit,
    private val have2Register: Boolean
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getAction()
        AppLogger.getInstance().record("收到系统广播：$intent")

        // The action must equal the one UsbPrinterManager.requestUsbPermission puts in its
        // PendingIntent, or permission results never reach this branch.
        if ("cn.valririo.www.action.USB_PERMISSION" == action) {
            // Locks on this receiver instance, so two permission results handled by the same
            // receiver run one after the other.
            synchronized(this) {
                val parcelableExtra = intent.getParcelableExtra<Parcelable>("device")
                // A missing extra, or one that is not a UsbDevice, gives null, and the whole
                // result is then skipped, afterPermissionGot included.
                val usbDevice = parcelableExtra as? UsbDevice
                AppLogger.log("UsbReceiver onReceive usbDevice = $usbDevice")
                usbDevice?.let {
                    val hasPermission = intent.getBooleanExtra("permission", false)
                    val hasPrinterInterface = UsbPrinterManager.hasPrinterInterface(it)
                    if (hasPermission) {
                        AppLogger.log("UsbReceiver usbDevice = $it" + "授权成功")
                        if (hasPrinterInterface) {
                            ManagerApp.getInstance().showToast(R.string.printer_permise_success)
                        }
                        if (have2Register && hasPrinterInterface) {
                            UsbPrinterManager.registerPrinter(context, it)
                        }
                    } else {
                        if (hasPrinterInterface) {
                            ManagerApp.getInstance().showToast(R.string.printer_not_found)
                            UsbPrinterManager.postPrinterEvent(null, it, 4)
                        }
                    }
                    // Runs after the granted or denied branch, so the callback sees any
                    // registration that registerPrinter has just finished.
                    afterPermissionGot(it)
                }
            }
        } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED" == action) {
            val parcelableExtra = intent.getParcelableExtra<Parcelable>("device")
            val attachedDevice = parcelableExtra as? UsbDevice
            attachedDevice?.let { device ->
                UsbPrinterManager.handleUsbEvent(device, 11)
                // The same event goes out both as a broadcast and on the bus, so listeners of
                // either see the attach.
                val deviceEvent = DeviceEvent()
                deviceEvent.setDevice(20)
                deviceEvent.setType(11)
                deviceEvent.setUsbDevice(device)
                RamStatic.sendNetStatusBroadcast(deviceEvent)
                BusProvider.getInstance().post(deviceEvent)
            }
        } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED" == action) {
            val parcelableExtra = intent.getParcelableExtra<Parcelable>("device")
            val detachedDevice = parcelableExtra as? UsbDevice
            detachedDevice?.let { device ->
                AppLogger.getInstance().record("productId = ${device.getProductId()},vendorId = ${device.getVendorId()}")
                UsbPrinterManager.handleUsbEvent(device, 12)
                val deviceEvent = DeviceEvent()
                deviceEvent.setDevice(20)
                deviceEvent.setType(12)
                deviceEvent.setUsbDevice(device)
                RamStatic.sendNetStatusBroadcast(deviceEvent)
                BusProvider.getInstance().post(deviceEvent)
            }
        }
    }
}
