/*
 * Drives a CPCL label printer over Bluetooth Low Energy. The transport listener keeps
 * printerStatus in step with connection events and reports a matching code through updateStatus.
 * isAvailable, isInited and getPendingCount all read that status. Jobs run through
 * PrinterJobRunner2. resetState moves the transport's buffered bytes into pendingData, and
 * markJobDone writes those chunks, clears them and records the job's outcome.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import printer.contract.BluetoothPrinterContract
import printer.transport.BleTransport
import app.display.AppState
import app.common.AppConfig

class CpclBlePrinter(
    mac: String,
    index: Long,
    type: Int
) :
    BaseDriver<BleTransport>(BleTransport(mac, "CPCL")),
    BluetoothPrinterContract {

    private val macAddress = mac
    // -1 connecting, 0 ready, 2 disconnected, 3 connect or write failed
    private var printerStatus = -1
    private val jobRunner = PrinterJobRunner2(this, DeviceTypeUtil(this))
    /**
     * Chunks queued by resetState, written in insertion order by markJobDone.
     */
    private val pendingData = ArrayList<ByteArray>()

    /**
     * Each callback sets printerStatus and reports its own code: connecting gives -1 and 0,
     * connected gives 0 and 1, failed gives 3 and 4, disconnected gives 2 and 3.
     */
    init {
        this.transport.setListener(object : BleTransport.Listener {
            override fun onConnecting() {
                printerStatus = -1
                updateStatus(0)
            }

            override fun onConnected() {
                printerStatus = 0
                updateStatus(1)
            }

            override fun onConnectFailed(error: Any?) {
                printerStatus = 3
                updateStatus(4)
            }

            override fun onDisconnected() {
                printerStatus = 2
                updateStatus(3)
            }
        })
        this.mode = 3
        this.retryCount = 4
        this.jobId = index
        // The line width scales 24 by density / 40, rounded half up. Density 80 gives 24 × 2 + 0.5
        // = 48.5, which becomes 48; density 40 gives 24.
        this.maxLineLength = (24 * (AppConfig.density / 40.0f) + 0.5f).toInt()
    }

    override fun openConnection(): Boolean {
        // Returns true whatever startConnect reports. That result is only logged, and readiness
        // arrives later through the listener.
        val started = transport.startConnect()
        AppState.logger.info("PRINTER_BIND protocol=CPCL transport=BLE id=${transport.id()} result=$started")
        return true
    }

    override fun isAvailable(): Boolean {
        AppState.logger.debug("PrintCpclByBle isInitedOK = " + (printerStatus == 0))
        return printerStatus == 0
    }

    override fun printJob(printJob: BasePrintJob): Boolean {
        return jobRunner.runJob(this, printJob)
    }

    override fun onInit() {
        transport.close()
        AppState.logger.info("PrintCpclByBle shutdown")
    }

    override fun markJobDone(): Boolean {
        // When the transport is closed, its buffer is reset and false is returned. No event is
        // recorded, and pendingData is left unchanged.
        if (!transport.isOpen()) {
            transport.resetBuffer()
            return false
        }
        var anyWriteFailed = false
        for (dataJob in pendingData) {
            AppState.logger.debug("PrintCpclByBle dataJob = " + dataJob.size)
            val writeSuccess = transport.writeData(
                dataJob,
                true,
                true,
                2
            )
            // printerStatus ends up reflecting only the last chunk, so anyWriteFailed keeps an
            // earlier failure from being hidden by a later success.
            printerStatus = if (writeSuccess) 0 else 3
            if (!writeSuccess) anyWriteFailed = true
        }
        pendingData.clear()
        AppState.logger.debug("PrintCpclByBle completePrint, printerStatus = $printerStatus")
        val success = printerStatus == 0 && !anyWriteFailed
        // Event code 3 marks success and 4 marks failure.
        recordEvent(
            currentJob,
            if (success) 3 else 4
        )
        return success
    }

    override fun getAddress(): String {
        return macAddress
    }

    override fun getPrinterName(): String {
        return "低功耗蓝牙CPCL标签机"
    }

    override fun getPendingCount(): Int {
        // Returns the connection status code (-1, 0, 2 or 3), not a queue size.
        return printerStatus
    }

    override fun isInited(): Boolean {
        return printerStatus == 0
    }

    override fun resetState() {
        pendingData.add(transport.drainBuffer())
    }

    override fun release() {
    }
}
