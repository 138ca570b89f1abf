/*
 * Drives a TSC label printer over BLE and maps connection events to printerStatus the same way the
 * receipt driver does. Jobs run through a PrinterJobRunner. resetState drains the transport buffer
 * into pendingData, and markJobDone later writes every queued chunk in order and then clears the
 * queue. If the link is down at that point, a reconnect starts and the queued chunks wait for the
 * next call.
 */
package app.printer

import app.display.AppState
import cn.valririo.www.hardware.printer.oject.BasePrintJob
import printer.transport.BleTransport

class BleLabelPrinter(
    private val macAddress: String,
    index: Long,
    type: Int
) : BaseDriver<BleTransport>(BleTransport(macAddress, "TSC")) {


    private var printerStatus = -1
    private val jobSender = PrinterJobRunner(this, app.printer.PrintJobHolder(this))
    private val pendingData = mutableListOf<ByteArray>()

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
        mode = 1
        retryCount = 4
        jobId = index
        // Label line length comes from the shared paper-width table, not from the constructor.
        maxLineLength = PaperWidthTable.getPaperWidth()
    }

    override fun getPrinterName(): String = "低功耗蓝牙标签机"

    override fun getPendingCount(): Int = printerStatus

    override fun isReady(): Boolean = printerStatus == 0

    override fun openConnection(): Boolean {
        val ok = transport.startConnect()
        AppState.logger.info("PRINTER_BIND protocol=TSC transport=BLE id=${transport.id()} result=$ok")
        return true
    }

    val deviceAddress: String get() = macAddress

    override fun isAvailable(): Boolean {
        AppState.logger.debug("PrintLabelByBle isInitedOK = ${printerStatus == 0}")
        return printerStatus == 0
    }

    override fun printJob(printJob: BasePrintJob): Boolean {
        return jobSender.executeJob(this, printJob)
    }

    // Queues the transport's buffered bytes for the next completed print
    override fun resetState() {
        pendingData.add(transport.drainBuffer())
    }

    override fun markJobDone(): Boolean {
        if (!transport.isOpen) {
            transport.reconnect()
            // pendingData is not cleared here, so the queued chunks are written again after the
            // reconnect.
            return false
        }
        for (bytes in pendingData) {
            AppState.logger.debug("PrintLabelByBle dataJob = ${bytes.size}")
            // Each write overwrites printerStatus, so only the last chunk decides the result: if
            // one chunk fails and a later one succeeds, the status ends at 0. With an empty queue,
            // the previous status is kept.
            printerStatus = if (transport.writeData(bytes, true, true, 2)) 0 else 3
        }
        pendingData.clear()
        AppState.logger.debug("PrintLabelByBle completePrint, printerStatus = $printerStatus")
        val success = printerStatus == 0
        recordEvent(currentJob, if (success) 3 else 4)
        return success
    }

    override fun onInit() {
        transport.close()
        AppState.logger.info("PrintLabelByBle shutdown")
    }

    override fun release() {}
}
