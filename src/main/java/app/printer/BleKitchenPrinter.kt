/*
 * Drives an ESC/POS printer over a BLE transport for receipt or kitchen output. The transport
 * listener maps each connection event to a local printerStatus (-1 connecting, 0 connected, 2
 * disconnected, 3 failed) and to the inherited status field. Readiness and availability both test
 * printerStatus == 0. Print jobs go through a PrinterExecutor built with this driver, and
 * drawer-open jobs are flushed at once through markJobDone. The display name is fixed once in init
 * from portIndex and jobId.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrinter
import cn.valririo.www.android_phone_pos.valririo.R
import printer.transport.BleTransport
import app.common.AppConfig
import app.display.AppState

class BleKitchenPrinter(
    private val macAddress: String,
    index: Long,
    type: Int
) : BaseDriver<BleTransport>(BleTransport(macAddress, "ESC_POS")) {


    /**
     * Computed once in init, so a later change to jobId or portIndex does not rename the printer.
     */
    private val printerName: String

    private var printerStatus = -1
    private val jobSender = PrinterExecutor(this)

    init {
        transport.setListener(object : BleTransport.Listener {
            override fun onConnecting() {
                printerStatus = -1
                status = 0
            }

            override fun onConnectFailed(throwable: Any?) {
                printerStatus = 3
                status = 4
            }

            override fun onConnected() {
                printerStatus = 0
                status = 1
            }

            override fun onDisconnected() {
                printerStatus = 2
                status = 3
            }
        })
        mode = 0
        retryCount = 4
        portIndex = type
        jobId = index
        jobSender.setPrintMode(type)
        // Must stay after the portIndex and jobId assignments, because buildPrinterName reads
        // both.
        printerName = buildPrinterName()
    }

    /**
     * A portIndex of 0 wins over any jobId. Otherwise jobs 0 to 3 map to fixed names; for example,
     * jobId 2 gives the kitchen name plus "2". Any other id is looked up by uid in the local user
     * printers, and the name is empty when none matches.
     */
    private fun buildPrinterName(): String = when {
        portIndex == 0 -> getResourceString(R.string.printer_name_ble)
        jobId == 0L -> kitchenAllName
        jobId == 1L -> kitchenPrinterName + "1"
        jobId == 2L -> kitchenPrinterName + "2"
        jobId == 3L -> kitchenPrinterName + "3"
        else -> {
            AppConfig.localUserPrinters.firstOrNull { it.userPrinter.uid == jobId }
                ?.let { "$kitchenPrinterName - ${it.userPrinter.name}" }
                ?: ""
        }
    }

    override fun getPrinterName(): String = printerName

    override fun getPendingCount(): Int = printerStatus

    override fun isReady(): Boolean = printerStatus == 0

    override fun openConnection(): Boolean {
        val ok = transport.startConnect()
        AppState.logger.info("PRINTER_BIND protocol=ESC_POS transport=BLE id=${transport.id()} result=$ok")
        return true
    }

    val deviceAddress: String
        get() = macAddress

    override fun isAvailable(): Boolean {
        AppState.logger.debug("PrintByBle isInitedOK = ${printerStatus == 0}")
        return printerStatus == 0
    }

    override fun printJob(printJob: BasePrintJob): Boolean {
        val result = jobSender.print(this, printJob)
        // Only a successful drawer-open job that still has buffered bytes is flushed here; other
        // jobs leave the buffered bytes untouched.
        if (result && printJob is OpenDrawerPrinter && transport.hasBuffered()) {
            markJobDone()
        }
        return result
    }

    override fun markJobDone(): Boolean {
        // The buffer is drained before the checks. When the link is closed or the data is empty,
        // the drained bytes are not kept and false is returned. A closed link sets printerStatus
        // to 2, so the job fails and is printed again after the reconnect; empty data leaves it.
        val data = transport.drainBuffer()
        if (transport.isOpen && data.isNotEmpty()) {
            val success = transport.writeData(data)
            // A failed write sets printerStatus to 3, so isReady and isAvailable return false
            // until a later successful write or connect event sets it back to 0.
            printerStatus = if (success) 0 else 3
            AppState.logger.debug("PrintByBle completePrint, printerStatus = $printerStatus")
            recordEvent(currentJob, if (success) 3 else 4)
            return success
        }
        if (!transport.isOpen) printerStatus = 2
        return false
    }

    override fun onInit() {
        transport.close()
    }

    override fun release() {}

    companion object {
        /**
         * These names are read from the app context when the companion is initialized, so the
         * context must be set before the first instance is built.
         */
        private val kitchenAllName: String = AppConfig.context.getString(R.string.kichen_all)
        private val kitchenPrinterName: String = AppConfig.context.getString(R.string.printer_name_kitchen)
    }
}
