@file:JvmName("BleDeviceExtKt")

package cn.valririo.www.mo

import app.common.AppConfig
import app.printer.BasePrinter
import app.printer.RfidBluetoothLabelPrinter
import cn.valririo.www.android_phone_pos.activity.setting.DeviceConnectCallback
import printer.contract.BluetoothPrinterContract

/**
 * Disconnecting Bluetooth (BLE) devices the app has paired as printers. A device is found among
 * the registered printers by its slot (targetUid) and MAC address.
 *
 * Mode 0: the user asked for it; mode 1: the connection failed and is being dropped.
 */

/**
 * The registered printers of the slot driving the device with the given MAC address: slot 6 is the
 * RFID label printer, any other slot the Bluetooth printer whose job id is that slot.
 */
private fun printersOf(macAddress: String?, targetUid: Long): List<BasePrinter> {
    if (macAddress.isNullOrEmpty()) return emptyList()
    return AppConfig.printManager.getPrinters().filter {
        (if (targetUid == 6L) it is RfidBluetoothLabelPrinter else it is BluetoothPrinterContract && it.jobId == targetUid)
                && (it as BluetoothPrinterContract).address.equals(macAddress, ignoreCase = true)
    }
}

/**
 * Disconnects the device at the user's request: its printers are released and unregistered, and
 * the callback hears "disconnecting" and then "disconnected" (with the device's address).
 *
 * @param targetUid the printer slot the device was paired for (6 = RFID label printer)
 */
fun disconnectDevice(device: BleDeviceExt, mode: Int, targetUid: Long, callback: DeviceConnectCallback?) {
    val address = device.macAddress
    callback?.onDisconnecting(address)
    for (printer in printersOf(address, targetUid)) {
        printer.setConnected(false)
        printer.release()
        AppConfig.printManager.unregisterPrinter(printer)
    }
    callback?.onDisconnected(address)
}

/**
 * Drops the device after a connection failure: its printers are unregistered (the failing printer
 * cleans up itself), then onComplete runs.
 */
fun disconnectRfidDeviceByException(device: BleDeviceExt, mode: Int, targetUid: Long, onComplete: () -> Unit) {
    for (printer in printersOf(device.macAddress, targetUid)) {
        printer.setConnected(false)
        AppConfig.printManager.unregisterPrinter(printer)
    }
    onComplete()
}
