/*
 * Tracks USB printer attach and detach, decides which printers to register, and asks the system
 * for USB permission when needed. An attach passes the exclusion checks, then looks for a saved,
 * preset or stored SdkUsbInfo and makes sure it is in RamStatic.usbInfos. Once permission is held,
 * registerPrinter builds the printer class from that info and hands it to AppConfig.printManager.
 * A detach is delayed on a Handler; handler, pendingPullTask, devicePulled and pulledDevice are
 * shared between the insert and pull branches. Results are reported through postPrinterEvent,
 * which publishes one DeviceEvent both as a broadcast and on the bus.
 */
package app.hardware.usbprinter

import cn.valririo.www.android_phone_pos.valririo.R
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import app.common.AppConfig
import app.common.RamStatic
import app.db.PrinterSettingsStore
import app.display.AppLogger
import app.printer.BasePrinter
import app.printer.UsbEscPosPrinter
import app.printer.UsbEscPosVendorPrinter
import app.printer.UsbSerialEscPosPrinter
import app.printer.UsbSerialTscPrinter
import app.printer.UsbTscPrinter
import app.printer.config.SupportedPrinterConfig
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.SdkUsbInfo
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.ToastEvent
import cn.valririo.www.util.ListUtils
import device.reader.UsbCardReader

/**
 * USB 打印机管理器。
 *
 * - [handleUsbEvent]：处理 USB 插入/拔出（type: 11=插入，12=拔出）
 * - 拔出 2 秒后才处理（其间另一台拔出时立即处理前一台）；期间同一打印机重新插入则不做任何处理
 * - 已配置、预设或已选择过类型的设备直接注册，未知设备弹窗让用户选择类型
 * - [registerPrinter]：根据 extraType / protocolType 创建对应打印机实例；添加失败时复用已注册设备
 * - [checkPrinterPermission]：未授权时请求 USB 权限，已有权限时直接注册打印机
 */
object UsbPrinterManager {

    /**
     * Created lazily by the first printer event, on the thread calling handleUsbEvent; pull tasks
     * run on that thread's looper.
     */
    private var handler: Handler? = null
    /**
     * Holds the delayed task of the latest pull and stays set after it runs; devicePulled tells
     * whether it is still pending.
     */
    private var pendingPullTask: Runnable? = null
    /**
     * True from a pull until its task runs or the same printer is reinserted; it decides whether a
     * newer pull runs the old task at once.
     */
    private var devicePulled = false
    /**
     * The last pulled device, compared on insert only by vendor and product id, so a unit of the
     * same model also counts as the reinserted printer.
     */
    private var pulledDevice: UsbDevice? = null
    /**
     * Devices skipped on insert. Entries are removed when the device's pull is handled, and the
     * list is handed out mutable through getIgnoredDevices.
     */
    private val ignoredDevices: MutableList<UsbDevice> = ArrayList()

    /**
     * Returns true only when permission is already held and registerPrinter has been called. False
     * means a request was sent, and registration then waits for UsbPermissionReceiver. Both
     * synchronized methods lock this object, and handleUsbEvent calls this method while holding
     * the lock, which reentrancy allows.
     */
    @Synchronized
    fun checkPrinterPermission(insertDevice: UsbDevice): Boolean {
        AppLogger.log("usb打印机 checkOutUsbPrinterPermission insertDevice = $insertDevice")
        val usbManager = ManagerApp.getInstance().getSystemService("usb") as UsbManager
        return if (!usbManager.hasPermission(insertDevice)) {
            AppLogger.getInstance().record("usb打印机未授权：pid=${insertDevice.getProductId()},vid = ${insertDevice.getVendorId()}")
            AppLogger.log("usb打印机 usbManager.hasPermission = false")
            SystemClock.sleep(50L)
            requestUsbPermission(insertDevice)

            // The unauthorised event is posted only for a device that already has an info in
            // RamStatic.usbInfos, and it names the printer class that info selects.
            findPrinterInfo(insertDevice)?.let {
                val printerName = getPrinterName(it)
                AppLogger.getInstance().record("usb打印机未授权：printerName=$printerName")
                postPrinterEvent(printerName, insertDevice, 4)
            }
            false
        } else {
            AppLogger.getInstance().record("usb打印机已获得权限：pid=${insertDevice.getProductId()},vid = ${insertDevice.getVendorId()}")
            val app = ManagerApp.getInstance()
            registerPrinter(app, insertDevice)
            true
        }
    }

    /**
     * A device without a printer interface falls through to the card reader check, so a printer is
     * never reported as a card reader. For printers, any type other than 11 or 12 only creates the
     * handler.
     */
    @Synchronized
    fun handleUsbEvent(usbDevice: UsbDevice?, type: Int) {
        var sdkUsbInfo: SdkUsbInfo?
        if (usbDevice != null && hasPrinterInterface(usbDevice)) {
            if (handler == null)
                handler = Handler()

            if (type == 11) {
                AppLogger.getInstance().record("usb打印机 插入：$usbDevice")
                // A reinsert of the pulled printer within 2 s of its pull cancels the pending
                // disconnect and skips registration, so the existing printer instance stays. Another
                // printer inserted meanwhile is registered, and the pull is still handled.
                if (devicePulled && pulledDevice?.let { it.getVendorId() == usbDevice.getVendorId() && it.getProductId() == usbDevice.getProductId() } == true) {
                    pendingPullTask?.let {
                        handler?.removeCallbacks(it)
                    }
                    // pulledDevice is left as it is, but with devicePulled false the check above
                    // fails until the next pull.
                    devicePulled = false
                    AppLogger.getInstance().record("usb打印机拔出后迅速插入，不做任何处理")
                    return
                }

                AppLogger.log("usbusb checkInsertUsb")

                // 检查是否手动排除
                var isExclude = false
                for (info in ManagerApp.valririoIniter.getExcludePrinters()) {
                    if (info.isSameDeviceWithoutSerial(usbDevice)) {
                        isExclude = true
                        break
                    }
                }

                // Excluded and ignored devices are only logged, and the method ends without
                // posting any event.
                if (isExclude) {
                    AppLogger.log("usbusb excludePrinters")
                    AppLogger.getInstance().record("排除在外的usb打印机 ManagerApp.valririoIniter.excludePrinters")
                } else if (ignoredDevices.contains(usbDevice)) {
                    AppLogger.getInstance().record("排除在外的usb打印机 ignoreUsbDevices")
                    AppLogger.log("usbusb ignoreUsbDevices")
                } else {
                    // 查找是否已配置
                    var isUsbInfoExist = false
                    // Scans the whole list without stopping at the first match; any match sets the
                    // flag.
                    RamStatic.usbInfos?.forEach { info ->
                        if (info != null && info.isSameDeviceWithoutSerial(usbDevice)) isUsbInfoExist = true
                    }

                    // The lookup order decides the outcome: a saved config beats a preset, and a
                    // preset beats a stored type choice. Only a device found in none of them posts
                    // event 10 with a null name.
                    if (isUsbInfoExist) {
                        checkPrinterPermission(usbDevice)
                        return
                    }

                    // 查找是否是预设打印机
                    val supportOuterUsbInfos = SupportedPrinterConfig.supportOuterUsbInfos
                    if (supportOuterUsbInfos != null) {
                        for (printer in supportOuterUsbInfos) {
                            if (printer != null && printer.isSameDeviceWithoutSerial(usbDevice)) {
                                // The matched preset is persisted and added to RamStatic.usbInfos
                                // before the permission check, because registerPrinter finds the
                                // info only in that list.
                                PrinterSettingsStore.getInstance().save(printer)
                                RamStatic.usbInfos.add(printer)
                                checkPrinterPermission(usbDevice)
                                return
                            }
                        }
                    }

                    // A stored earlier choice is added to RamStatic.usbInfos only when no equal
                    // entry is there, so repeated inserts do not grow the list.
                    sdkUsbInfo = PrinterSettingsStore.getInstance().findByDevice(usbDevice)
                    if (sdkUsbInfo != null) {
                        AppLogger.getInstance().record("已经选择过打印机类型不再弹窗提示")
                        if (!RamStatic.usbInfos.contains(sdkUsbInfo))
                            RamStatic.usbInfos.add(sdkUsbInfo)
                        checkPrinterPermission(usbDevice)
                    } else {
                        AppLogger.getInstance().record("由界面弹窗确认打印机类型并添加")
                        postPrinterEvent(null, usbDevice, 10)
                    }
                    return
                }
            } else if (type == 12) {
                AppLogger.getInstance().record("usb打印机 拔出：$usbDevice")
                // A new pull within 2 s handles the earlier pull at once instead of its pending
                // task, so every pulled device is handled.
                pendingPullTask?.let {
                    handler?.removeCallbacks(it)
                    if (devicePulled) it.run()
                }

                // Example: printer A pulled at 0 s schedules its task for 2 s. Printer B pulled at
                // 1 s removes A's task, runs it at once, and schedules B's task for 3 s.
                pendingPullTask = Runnable {
                    handleDevicePulled(usbDevice)
                }
                // The non-null assertion holds because pendingPullTask was assigned just above,
                // and the handler was created at the top of this branch.
                handler?.postDelayed(pendingPullTask!!, 2000L)
                // Set after posting, so the flag and the device describe only the latest pull.
                devicePulled = true
                pulledDevice = usbDevice
            }
        } else if (UsbCardReader.isCardReader(usbDevice)) {
            val deviceEvent = DeviceEvent()
            deviceEvent.setType(14)
            // Any type other than 11 gives status 1, not only 12.
            deviceEvent.setStatus(if (type != 11) 1 else 0)
            BusProvider.getInstance().post(deviceEvent)
        }
    }

    /**
     * 拔出 2 秒后触发，通知打印机断连并发送事件。
     */
    private fun handleDevicePulled(device: UsbDevice) {
        AppLogger.getInstance().record("删除拔出的打印机")
        // Cleared first, so a later pull does not run this task a second time.
        devicePulled = false
        AppLogger.log("checkPullUsb")
        // The device leaves the ignore list, so inserting it again after this point is handled
        // like any new device.
        ignoredDevices.remove(device)

        // Only the first matching info is disconnected and reported. A pulled device that matches
        // no info produces no event beyond the log lines.
        for (usbInfo in RamStatic.usbInfos) {
            if (matchesPrinter(device, usbInfo)) {
                BusProvider.getInstance().post(ToastEvent(ManagerApp.getInstance().getString(R.string.usb_printer_disconnect)))
                AppLogger.log("pullDevice = $usbInfo")
                AppConfig.printManager.onUsbPrinterDisconnected(usbInfo)
                postPrinterEvent(getPrinterName(usbInfo), device, 4)
                break
            }
        }
    }

    /**
     * extraType 0 with protocolType 0 gives UsbEscPosPrinter.printerName, and extraType 0 with any
     * other protocol gives UsbTscPrinter.usbLabel. A non-zero extraType picks between the two
     * serial classes the same way. The choice follows registerPrinter, except that there is no
     * branch for UsbEscPosVendorPrinter.
     */
    private fun getPrinterName(printer: SdkUsbInfo): String {
        return if (printer.getExtraType() == 0) {
            if (printer.getProtocolType() == 0) UsbEscPosPrinter.printerName else UsbTscPrinter.usbLabel
        } else {
            if (printer.getProtocolType() == 0) UsbSerialEscPosPrinter.printerName else UsbSerialTscPrinter.usbLabel
        }
    }

    /**
     * Linear scan in which the first info that matchesPrinter accepts wins, so with duplicate
     * entries the earliest one decides the printer class. Returns null when the list is empty.
     */
    fun findPrinterInfo(usbDevice: UsbDevice): SdkUsbInfo? {
        if (ListUtils.isNotEmpty(RamStatic.usbInfos)) {
            for (usbInfo in RamStatic.usbInfos) {
                if (matchesPrinter(usbDevice, usbInfo)) {
                    return usbInfo
                }
            }
        }
        return null
    }

    /**
     * True as soon as any interface reports class 7; a device with no interfaces gives false.
     */
    fun hasPrinterInterface(device: UsbDevice): Boolean {
        val interfaceCount = device.getInterfaceCount()
        for (i in 0 until interfaceCount) {
            if (device.getInterface(i).getInterfaceClass() == 7) {
                return true
            }
        }
        return false
    }

    /**
     * Vendor and product ids must match. A null vendor or product name in the info acts as a
     * wildcard; a non-null one must equal the device's manufacturer or product name. Example: an
     * info with vid 1, pid 2 and both names null matches every device with vid 1 and pid 2.
     */
    fun matchesPrinter(insertDevice: UsbDevice, printer: SdkUsbInfo): Boolean {
        return printer.getVendorId() == insertDevice.getVendorId() &&
            printer.getProductId() == insertDevice.getProductId() &&
            (printer.getVendorName() == null || printer.getVendorName() == insertDevice.getManufacturerName()) &&
            (printer.getProductName() == null || printer.getProductName() == insertDevice.getProductName())
    }

    /**
     * 注册 USB 打印机并发送打印机事件。
     *
     * 根据 extraType 与 protocolType 的组合选择具体打印机类。
     *
     * 添加失败时复用已注册的同类设备，不重复创建实例。
     */
    fun registerPrinter(context: Context, usbDevice: UsbDevice) {
        // Nothing is built unless the device has an info in RamStatic.usbInfos; in that case the
        // elvis branch only logs.
        findPrinterInfo(usbDevice)?.let {
            // Example: extraType 0 and protocolType 0 give UsbEscPosVendorPrinter when
            // isSpecialPrinter is true, otherwise UsbEscPosPrinter. extraType 0 with another
            // protocol gives UsbTscPrinter. A non-zero extraType picks the serial ESC/POS or TSC
            // class by protocolType.
            val printer: BasePrinter = if (it.getExtraType() == 0) {
                if (it.getProtocolType() == 0) {
                    if (isSpecialPrinter(usbDevice)) {
                        UsbEscPosVendorPrinter(context, usbDevice)
                    } else {
                        UsbEscPosPrinter(context, usbDevice)
                    }
                } else {
                    UsbTscPrinter(context, usbDevice)
                }
            } else if (it.getProtocolType() == 0) {
                UsbSerialEscPosPrinter(context, usbDevice)
            } else {
                UsbSerialTscPrinter(context, usbDevice)
            }
            AppLogger.getInstance().record("USB_PRINTER_REGISTER 创建打印机：class=${printer.javaClass.name}, pid=${usbDevice.getProductId()}, vid=${usbDevice.getVendorId()}")

            // addPrinter 返回 false 时，复用已注册的同类实例而非新创建的 printer。
            val added = AppConfig.printManager.addPrinter(printer)
            // When findPrinter also returns null, the new instance is dropped and no event is
            // posted.
            val registeredPrinter = if (added) printer else AppConfig.printManager.findPrinter(usbDevice, printer.javaClass)
            if (registeredPrinter != null) {
                if (added) {
                    AppLogger.getInstance().record("USB_PRINTER_REGISTER 注册成功：class=${registeredPrinter.javaClass.name}")
                    // Only a newly added instance is initialised; a reused one skips initPrinter.
                    AppConfig.printManager.initPrinter(registeredPrinter)
                } else {
                    AppLogger.getInstance().record("USB_PRINTER_REGISTER 重复广播，复用已注册设备：class=${registeredPrinter.javaClass.name}, pid=${usbDevice.getProductId()}, vid=${usbDevice.getVendorId()}")
                }
                // Runs for both new and reused instances, so a repeated permission broadcast still
                // reports the printer as connected and posts event 1.
                AppConfig.printManager.onUsbPrinterConnected(registeredPrinter)
                if (registeredPrinter.mode == 0) {
                    AppConfig.printManager.initReceiptPrinter()
                }
                AppConfig.printManager.notifyPrinterChanged(registeredPrinter)
                postPrinterEvent(registeredPrinter.getPrinterName(), usbDevice, 1)
            } else {
                AppLogger.getInstance().record("USB_PRINTER_REGISTER 注册失败，找不到对应的已注册设备：class=${printer.javaClass.name}, pid=${usbDevice.getProductId()}, vid=${usbDevice.getVendorId()}")
            }
        } ?: AppLogger.getInstance().record("USB_PRINTER_REGISTER 注册失败，不在打印机列表：pid=${usbDevice.getProductId()}, vid=${usbDevice.getVendorId()}, savedCount=${RamStatic.usbInfos?.size ?: 0}")
    }

    fun requestUsbPermission(usbDevice: UsbDevice) {
        AppLogger.log("requestUsbPermission = $usbDevice")
        // Any exception while building or sending the request is printed and swallowed, so
        // checkPrinterPermission still goes on and posts its event.
        try {
            // This action string must equal the one UsbPermissionReceiver checks.
            // From Android 12 a PendingIntent must say whether it is mutable; the system adds the
            // device and the result to this one, and from Android 14 a mutable one must name its package.
            val intent = Intent("cn.valririo.www.action.USB_PERMISSION").setPackage(ManagerApp.getInstance().getPackageName())
            val pendingIntent = PendingIntent.getBroadcast(ManagerApp.getInstance(), 0, intent, if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            val usbManager = ManagerApp.getInstance().getSystemService("usb") as UsbManager
            usbManager.requestPermission(usbDevice, pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same name goes to both deviceName and showName. When a device is given, it is attached
     * in an Intent under the key myUsbDevice so receivers can read it back.
     */
    fun postPrinterEvent(printerName: String?, usbDevice: UsbDevice?, typeDisable: Int) {
        val deviceEvent = DeviceEvent()
        deviceEvent.setDevice(0)
        deviceEvent.setType(typeDisable)
        deviceEvent.setDeviceName(printerName)
        deviceEvent.setShowName(printerName)

        // With a null device the event carries no data Intent.
        if (usbDevice != null) {
            val intent = Intent()
            intent.putExtra("myUsbDevice", usbDevice)
            deviceEvent.setData(intent)
        }

        RamStatic.sendNetStatusBroadcast(deviceEvent)
        BusProvider.getInstance().post(deviceEvent)
    }

    /**
     * Returns the live list, not a copy, so callers that add to it change which devices
     * handleUsbEvent skips on insert.
     */
    fun getIgnoredDevices(): MutableList<UsbDevice> = ignoredDevices

    /**
     * 判断是否使用 UsbEscPosVendorPrinter 驱动。
     *
     * @return true：使用 UsbEscPosVendorPrinter；false：使用 UsbEscPosPrinter
     */
    fun isSpecialPrinter(usbDevice: UsbDevice): Boolean {
        return UsbEscPosVendorPrinter.isSupportedDevice(usbDevice)
    }
}
