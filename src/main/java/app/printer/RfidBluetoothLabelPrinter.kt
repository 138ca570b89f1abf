/*
 * Prints labels on an RFID Bluetooth label printer through the shared RfidPrinterManager instead
 * of a byte stream: the first print string of a job is rendered to one bitmap and sent with each
 * of the job's EPC codes, and the output stream throws its bytes away. Connecting is
 * single-flight: a connectLock and a connecting flag make other threads wait, and an epoch counter
 * lets callbacks from older attempts be ignored. After sending, printJob blocks in waitPrintAck on
 * ackLock until onWriteCallback, a disconnect, a timeout or an interrupt moves ackState out of
 * PENDING. Per-EPC sets decide success and give the failed label positions, and markJobDone then
 * posts a PrintEvent. A pause acknowledgement (write status 2) suspends the timeout until a final
 * result arrives.
 */
package app.printer

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import app.ble.BleConnectCallback
import printer.contract.BluetoothPrinterContract
import app.common.AppConfig
import app.display.AppState
import app.rfid.RfidPrinterManager
import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.hardware.printer.oject.CustomPrintJob
import cn.valririo.www.hardware.printer.oject.PrintJobBase
import cn.valririo.www.hardware.printer.oject.PrinterTestJob
import cn.valririo.www.mo.disconnectRfidDeviceByException
import cn.valririo.www.otto.PrintEvent
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicLong

/**
 * RFID 蓝牙标签打印实现，不走常规字节命令输出。
 */
class RfidBluetoothLabelPrinter(
    private val mac: String,
    index: Long,
    type: Int
) : BasePrinter(), BluetoothPrinterContract {

    /**
     * Identity hash of this object, used only to tell instances apart in log lines.
     */
    private val instanceId = System.identityHashCode(this)

    /**
     * Only beginPrintBatch sets PENDING. onWriteCallback, tryFinishAck, onDisconnectCallback and
     * waitPrintAck move it from PENDING to a final value. Outside a batch, printJob and release
     * set it directly.
     */
    private enum class AckState {
        IDLE,
        PENDING,
        SUCCESS,
        FAIL,
        TIMEOUT
    }

    /**
     * Each construction initialises the shared manager singleton with the application context;
     * jobId takes the constructor index.
     */
    init {
        RfidPrinterManager.getInstance().init(AppConfig.context)
        mode = 1
        retryCount = 4
        jobId = index
        maxLineLength = PaperWidthTable.getPaperWidth()
    }

    /** 最近一次打印机状态：-1未判定,0正常,2打印机错误,3打印失败 */
    private var printerStatus = -1
    /**
     * First resolved EPC of the current job, else its raw extraData, else empty; a single-label
     * job prints with this value, and it is the fallback pending EPC.
     */
    private var primaryExtra = ""

    /**
     * Guards ackState changes and the EPC sets. waitingForAck is true only from beginPrintBatch
     * until waitPrintAck returns, so notifyAll is skipped when no thread can be waiting.
     */
    private val ackLock = Object()
    private var waitingForAck = false

    /** 当前打印任务期望数量（单标签=1，多标签=N） */
    @Volatile
    private var expectedCount = 1

    /** 回调计数（每次回调 +1） */
    @Volatile
    private var callbackCount = 0

    /** 成功 / 失败 EPC 记录，用于错误提示与打印结果事件 */
    private val succeededEpcs = mutableListOf<String>()
    private val failedEpcs = mutableListOf<String>()

    /** 当前打印任务携带的 EPC 列表（通常与 expectedCount 一致） */
    private var extraDataList: List<String> = emptyList()

    /**
     * 待确认 EPC 集合，每次开始打印时由 initPendingEpcs 填充。
     */
    private val pendingEpcs = LinkedHashSet<String>()

    /**
     * 已收到暂停回执、尚未得到最终结果的 EPC 集合；非空时等待回执不计超时。
     */
    private val ackedEpcs = LinkedHashSet<String>()

    /** 无预期 EPC 时的占位前缀 */
    private val placeholderPrefix = "__idx_"

    /** 当前批次中写入成功的占位标签数量 */
    private var placeholderSucceededCount = 0

    /**
     * Volatile because printJob, markJobDone and publishPrintEvent read it without holding
     * ackLock.
     */
    @Volatile
    private var ackState = AckState.IDLE
    /**
     * Mirrors ackedEpcs being non-empty. While true, waitPrintAck waits with no timeout, and
     * printJob may consume a failed job instead of returning false.
     */
    @Volatile
    private var hasPendingEpcs = false

    /**
     * Paired with connecting so only one connectOnce talks to the manager at a time; other callers
     * block in waitForDisconnect.
     */
    private val connectLock = Object()
    /**
     * Forced disconnects, connect attempts and release each take a new value into connectEpoch, so
     * a callback built for an earlier value fails isCurrentEpoch and is dropped.
     */
    private val epochCounter = AtomicLong(0L)

    @Volatile
    private var connectEpoch = 0L

    @Volatile
    private var connecting = false

    @Volatile
    private var closed = false

    /**
     * Set by handleConnectException to block duplicate handling and openConnection. Cleared by the
     * disconnectDevice completion callback or by forceUnregister.
     */
    @Volatile
    private var disconnecting = false

    /**
     * When false, handleWriteFailure does nothing and the connect and disconnect callbacks tear
     * the link down; openConnection sets it back to true.
     */
    @Volatile
    private var enabled3 = true

    private val connectHelper = PrinterJobRunner(this, PrinterIdHolder(this))

    /** 以下配置 */
    private val connectTimeoutMs = 6_000L
    /**
     * connectTimeoutMs caps each waitForDisconnect; this value caps the isConnected polling after
     * a connect callback; disconnectWaitMs caps the wait after a forced disconnect;
     * writeAckTimeoutMs is each timed phase of waitPrintAck.
     */
    private val connectCheckMs = 1_500L
    private val disconnectWaitMs = 1_500L
    private val disconnectMode = 1
    private val writeAckTimeoutMs = 15_000L

    override fun getAddress(): String = mac

    override fun getPrinterName(): String = "RFID蓝牙标签机"

    override fun onInit() = Unit

    /**
     * Labels go out through RfidPrinterManager.printBitmap, so anything written to this stream is
     * dropped.
     */
    override fun openOutputStream(): OutputStream = DiscardOutputStream()

    /**
     * Returns printerStatus rather than a count, so callers see -1, 0, 2 or 3.
     */
    override fun getPendingCount(): Int = printerStatus

    override fun isConnected(): Boolean = RfidPrinterManager.getInstance().isConnected()

    /**
     * Depends only on the manager's link state; printerStatus is not consulted.
     */
    override fun isAvailable(): Boolean {
        val ok = RfidPrinterManager.getInstance().isConnected()
        AppState.logger.debug("${epochTag(connectEpoch)} isInitedOK = $ok")
        return ok
    }

    /**
     * The flags are reset before ensureConnected because onConnectSuccess disconnects at once if
     * closed is true or enabled3 is false.
     */
    override fun openConnection(): Boolean {
        if (disconnecting) {
            AppState.logger.error("${epochTag(connectEpoch)} initPrinter skipped: disconnectingByException=true")
            return false
        }
        enabled3 = true
        closed = false
        printerStatus = -1
        setStatus(0)
        return ensureConnected()
    }


    @Throws(BasePrinter.PrinterException::class)
    override fun printJob(printJob: BasePrintJob): Boolean {
        // Preset to SUCCESS so that a job whose first command is "finish" reaches markJobDone as a
        // success, provided the link is up and printerStatus is 0.
        ackState = AckState.SUCCESS
        // Clears a stale error or unknown status when the link is already up.
        if (RfidPrinterManager.getInstance().isConnected() && printerStatus != 0) {
            printerStatus = 0
        }
        recordEvent(printJob, 1)

        // 处理 extraData
        val needValidateExtraData = printJob !is CustomPrintJob && printJob !is PrinterTestJob
        val extra = printJob.extraData
        val resolvedExtraList = resolveExtraData(extra, printJob.extraDataList, needValidateExtraData)
        if (needValidateExtraData && resolvedExtraList.isEmpty()) {
            printerStatus = 3
            ackState = AckState.FAIL
            AppState.logger.error("${epochTag(connectEpoch)} skip invalid print job: extraData is empty, job=${printJob.javaClass.simpleName}, uid=${printJob.uid}")
            recordEvent(printJob, 4)
            return true
        }
        extraDataList = resolvedExtraList
        primaryExtra = resolvedExtraList.firstOrNull() ?: extra ?: ""


        // Makes one openConnection attempt and checks again; either failure records event 4 and
        // returns false.
        if (!isAvailable()) {
            if (!openConnection()) {
                AppState.logger.error("AbstractTscPrinter isInitedOK = false")
                setStatus(4)
                recordEvent(printJob, 4)
                return false
            }
            if (!isAvailable()) {
                AppState.logger.error("AbstractTscPrinter isInitedOK = false")
                setStatus(4)
                recordEvent(printJob, 4)
                return false
            }
        }
        printJob.prepare()
        val cmds: List<String>? = printJob.toPrintStrings(this)
        if (cmds.isNullOrEmpty()) {
            return true
        }

        // Losing the link at this point throws PrinterException with printerStatus 2 instead of
        // returning false.
        if (!RfidPrinterManager.getInstance().isConnected()) {
            printerStatus = 2
            throw BasePrinter.PrinterException("打印机错误")
        }

        printerStatus = 0
        // Gives 24 characters per 40 width units, rounded to nearest. Example: wideWidth 60 gives
        // 24 × 1.5 + 0.5 = 36.5, truncated to 36.
        maxLineLength = (24 * ((printJob as PrintJobBase).wideWidth / 40.0f) + 0.5).toInt()
        recordEvent(printJob, 2)

        // Only the first command is rendered, and the one bitmap is printed on every label of the
        // batch.
        val cmd = cmds[0]
        if (!TextUtils.equals(cmd, "finish")) {
            val bitmap = try {
                PopupNavigator.renderTextBitmap(
                    cmd,
                    (printJob as PrintJobBase).wideWidth,
                    (printJob as PrintJobBase).narrowWidth,
                    1.58f,
                    true
                )
            } catch (e: Exception) {
                // With no bitmap no batch starts, and ackState stays SUCCESS. markJobDone then
                // sees printerStatus 3 and reports failure, and the consume check below fails on
                // ackState, so false is returned.
                printerStatus = 3
                null
            }

            if (bitmap != null) {
                // Must come before any print call: write callbacks that arrive while ackState is
                // not PENDING are discarded.
                beginPrintBatch(resolvedExtraList.size.coerceAtLeast(1))
                try {
                    if (resolvedExtraList.size > 1) {
                        // batchPrintBitmap turns any exception into false, so a failing batch call
                        // falls back to one printBitmap per EPC.
                        if (!batchPrintBitmap(bitmap, resolvedExtraList)) {
                            AppState.logger.error("${epochTag(connectEpoch)} batch print api unavailable, fallback single print loop")
                            resolvedExtraList.forEach { code ->
                                RfidPrinterManager.getInstance().printBitmap(bitmap, code)
                            }
                        }
                    } else {
                        RfidPrinterManager.getInstance().printBitmap(bitmap, primaryExtra)
                    }
                } catch (e: Exception) {
                    AppState.logger.error("PrintLabelByRFIDBluetooth printBitmap throw: $e")
                    // Only the thread that moves ackState from PENDING reports, so a callback that
                    // already ended the batch is not reported again.
                    if (tryFinishAck(AckState.FAIL)) {
                        handleWriteFailure("printBitmap throw")
                    }
                }
                waitPrintAck(writeAckTimeoutMs)
            }
        }

        val result = markJobDone()
        SystemClock.sleep(300)
        // A failure while still connected, or with a paused label outstanding, returns true so the
        // job counts as handled. The failure was already surfaced by the published event and the
        // status message.
        if (!result && (RfidPrinterManager.getInstance().isConnected() || hasPendingEpcs) && ackState != AckState.SUCCESS && enabled3 && !closed) {
            AppState.logger.error("${epochTag(connectEpoch)} connected-print-fail consume current job, wait user resume")
            return true
        }
        return result
    }

    /**
     * The epoch is bumped before disconnecting so the disconnect callback of the old link is
     * stale. Setting IDLE and waking both lock waiters lets a blocked printJob or connectOnce
     * return. Disconnect errors are only logged.
     */
    override fun release() {
        closed = true
        enabled3 = false
        ackState = AckState.IDLE
        disconnecting = false
        connectEpoch = epochCounter.incrementAndGet()
        notifyAckWaiters()
        releaseConnectLock()
        RfidPrinterManager.getInstance().reset()
        try {
            RfidPrinterManager.getInstance().disconnect()
            AppState.logger.error("PrintLabelByRFIDBluetooth closePrinter, instance=$instanceId")
        } catch (e: Exception) {
            AppState.logger.error("PrintLabelByRFIDBluetooth closePrinter disconnect throw: $e, instance=$instanceId")
        }
    }

    /**
     * Publishes the print event whether or not the job succeeded; ok needs the link, printerStatus
     * 0 and ackState SUCCESS together.
     */
    override fun markJobDone(): Boolean {
        val connected = RfidPrinterManager.getInstance().isConnected()
        val ok = connected && printerStatus == 0 && ackState == AckState.SUCCESS
        AppState.logger.debug("PrintLabelByRFIDBluetooth completePrint, printerStatus = $printerStatus, printAck = $ackState, connected = $connected")
        publishPrintEvent()
        return ok
    }

    /**
     * connectOnce can return false while another thread's connect succeeded, so the link state is
     * rechecked before the forced disconnect and reconnect. Both failing hands over to
     * handleConnectException.
     */
    private fun ensureConnected(): Boolean {
        if (connectOnce(forceDisconnectBeforeConnect = false)) return true
        if (RfidPrinterManager.getInstance().isConnected()) return true

        AppState.logger.error("${epochTag(connectEpoch)} connect failed on print entry, do one disconnect+reconnect")
        if (connectOnce(forceDisconnectBeforeConnect = true) && RfidPrinterManager.getInstance().isConnected()) return true

        handleConnectException("connect still false after disconnect+reconnect")
        return false
    }

    /**
     * If another thread is connecting, this waits for it and returns its outcome without
     * connecting. Each early return below calls releaseConnectLock so waiters are not held for the
     * full timeout.
     */
    private fun connectOnce(forceDisconnectBeforeConnect: Boolean): Boolean {
        synchronized(connectLock) {
            if (connecting) {
                waitForDisconnect()
                return RfidPrinterManager.getInstance().isConnected()
            }
            connecting = true
        }

        if (forceDisconnectBeforeConnect) {
            // The new epoch makes the callback of the link being dropped stale, so this deliberate
            // disconnect does not run onDisconnectCallback.
            connectEpoch = epochCounter.incrementAndGet()
            try {
                RfidPrinterManager.getInstance().disconnect()
            } catch (e: Exception) {
                AppState.logger.error("${epochTag(connectEpoch)} pre-connect disconnect throw: $e")
            }
            waitDisconnected(disconnectWaitMs)
        }

        val device = RfidPrinterManager.getInstance().getDevice(mac)
        if (device == null) {
            printerStatus = 3
            setStatus(4)
            releaseConnectLock()
            return false
        }

        // The callback captures this epoch; any later forced disconnect or release makes it stale.
        val epoch = epochCounter.incrementAndGet()
        connectEpoch = epoch
        AppState.logger.debug("${epochTag(epoch)} connectOnce start, forceDisconnectBeforeConnect=$forceDisconnectBeforeConnect")

        val callback = newConnectCallback(epoch)
        try {
            RfidPrinterManager.getInstance().connect(device, callback)
        } catch (e: Exception) {
            AppState.logger.error("${epochTag(epoch)} connect throw: $e")
            printerStatus = 3
            setStatus(4)
            releaseConnectLock()
            return false
        }

        // Returns once a callback calls releaseConnectLock or connectTimeoutMs passes; the result
        // is read from the manager, not from the callback.
        waitForDisconnect()
        return RfidPrinterManager.getInstance().isConnected()
    }

    /**
     * Prefers a registered device with deviceType 0, targetUid 6 and this MAC (case-insensitive),
     * else any device with the first two. If none matches, or the disconnect throws, this printer
     * unregisters itself instead.
     */
    private fun disconnectDevice() {
        val info =
            AppConfig.bleDevices.firstOrNull { it.deviceType == 0 && it.targetUid == 6L && it.macAddress.equals(mac, ignoreCase = true) }
                ?: AppConfig.bleDevices.firstOrNull { it.deviceType == 0 && it.targetUid == 6L }
        if (info == null) {
            AppState.logger.error("${epochTag(connectEpoch)} disconnectDevice skipped, target not found in bleDeviceExts")
            forceUnregister()
            return
        }
        try {
            disconnectRfidDeviceByException(info, disconnectMode, 6L) {
                AppState.logger.debug("${epochTag(connectEpoch)} disconnectDevice callback complete")
                // 主断开回调完成后释放异常标记，避免重连时被阻断
                disconnecting = false
            }
        } catch (e: Exception) {
            AppState.logger.error("${epochTag(connectEpoch)} disconnectDevice throw: $e")
            forceUnregister()
        }
    }

    /**
     * Wakes every thread in waitForDisconnect, which then returns and reads the manager's link
     * state.
     */
    private fun releaseConnectLock() {
        synchronized(connectLock) {
            connecting = false
            connectLock.notifyAll()
        }
    }

    private fun forceUnregister() {
        try {
            AppConfig.printManager.unregisterPrinter(this)
            AppState.logger.error("${epochTag(connectEpoch)} force unregist self after connect-exception")
        } catch (e: Exception) {
            AppState.logger.error("${epochTag(connectEpoch)} force unregist self throw: $e")
        } finally {
            // 自卸载后清理异常标记
            disconnecting = false
        }
    }

    /**
     * Runs once per disconnecting cycle. Clearing enabled3 first means later write failures and
     * callbacks do not start a second round.
     */
    private fun handleConnectException(reason: String) {
        if (disconnecting) {
            AppState.logger.debug("${epochTag(connectEpoch)} skip duplicated handleConnectException, reason=$reason")
            return
        }
        disconnecting = true
        // 停止后续写入，通知异常并断开设备
        enabled3 = false
        setStatusWithMessage(16, reason)
        AppState.logger.error("${epochTag(connectEpoch)} handle connect-exception, reason=$reason, start disconnectDevice")
        disconnectDevice()
    }


    /**
     * 1-based positions in extraDataList of EPCs found in failedEpcs, compared case-insensitively.
     * Example: [A, B, C] with failed [c] gives [3]. It is empty when either list is empty.
     */
    private val succeedFailIndexCheckout: List<Int>
        get() {
            if (extraDataList.isNotEmpty() && failedEpcs.isNotEmpty()) {
                val failIndexes = mutableListOf<Int>()
                extraDataList.forEachIndexed { i, epc ->
                    if (!TextUtils.isEmpty(epc)) {
                        for (failEpc in failedEpcs) {
                            if (failEpc.equals(epc, true)) {
                                failIndexes.add(i + 1)
                                break
                            }
                        }
                    }
                }
                return failIndexes
            }
            return emptyList()
        }


    /**
     * Runs under ackLock right after beginPrintBatch clears the sets. Example: a CustomPrintJob
     * with no extra data resolves to [""], primaryExtra is empty, and pendingEpcs becomes
     * {__idx_0}.
     */
    private fun initPendingEpcs() {
        if (extraDataList.isNotEmpty()) {
            extraDataList.forEach { code ->
                if (code.isNotEmpty()) {
                    pendingEpcs.add(code.orEmpty().trim())
                }
            }
        }
        if (pendingEpcs.isEmpty() && !TextUtils.isEmpty(primaryExtra)) {
            pendingEpcs.add(primaryExtra.orEmpty().trim())
        }
        if (pendingEpcs.isEmpty()) {
            for (i in 0 until expectedCount) {
                pendingEpcs.add("$placeholderPrefix$i")
            }
        }
    }

    /**
     * A blank EPC falls back to the first pending one. The EPC stays pending, so the batch is not
     * done, and it is no longer counted as failed. hasPendingEpcs becoming true stops the ack
     * timeout.
     */
    private fun recordAckedEpc(epcRaw: String?) {
        val epc = if (TextUtils.isEmpty(epcRaw)) {
            if (pendingEpcs.isNotEmpty()) pendingEpcs.first() else ""
        } else {
            epcRaw.orEmpty().trim()
        }
        if (!TextUtils.isEmpty(epc)) {
            pendingEpcs.add(epc)
            ackedEpcs.add(epc)
            failedEpcs.removeAll { it.equals(epc, true) }
        }
        hasPendingEpcs = ackedEpcs.isNotEmpty()
    }

    /**
     * Returns true only for the caller that moved ackState from PENDING, which then owns reporting
     * the result.
     */
    private fun tryFinishAck(ack: AckState): Boolean {
        synchronized(ackLock) {
            if (ackState != AckState.PENDING) return false
            ackState = ack
            printerStatus = if (ack == AckState.SUCCESS) 0 else 3
            if (waitingForAck) ackLock.notifyAll()
        }
        return true
    }

    /**
     * Used when the link is still up: posts status 15 with the reason and does not disconnect.
     */
    private fun notifyConnectedPrintFail(reason: String) {
        lastStatus = -1
        setStatusWithMessage(15, reason)
        AppState.logger.error("${epochTag(connectEpoch)} notify connected-print-fail, reason=$reason")
    }


    /**
     * After release or a connect exception this does nothing. While connected, only the message is
     * posted. Otherwise the link is treated as lost and handleConnectException disconnects.
     */
    private fun handleWriteFailure(reason: String) {
        if (!enabled3 || closed) return
        if (RfidPrinterManager.getInstance().isConnected()) {
            notifyConnectedPrintFail(reason)
            return
        }
        printerStatus = 2
        setStatus(3)
        handleConnectException(reason)
    }


    private fun notifyAckWaiters() {
        synchronized(ackLock) {
            if (waitingForAck) ackLock.notifyAll()
        }
    }


    /** 连接失败 */
    private fun onConnectFail(epoch: Long, e: Throwable) {
        // Frees connect waiters and fails any batch still pending on this link.
        printerStatus = 3
        setStatus(4)
        AppState.logger.error("${epochTag(epoch)} onConnectFail: $e")
        releaseConnectLock()
        tryFinishAck(AckState.FAIL)
        notifyAckWaiters()
    }

    /** 连接成功(事件回调) */
    private fun onConnectSuccess(epoch: Long) {
        // If release or a connect exception happened meanwhile, the new link is dropped at once.
        if (closed || !enabled3) {
            RfidPrinterManager.getInstance().disconnect()
            printerStatus = 2
            setStatus(3)
            releaseConnectLock()
            notifyAckWaiters()
            return
        }
        printerStatus = 0
        // The callback alone is not taken as proof: isConnected is polled for up to
        // connectCheckMs.
        val isConnected = waitConnected(connectCheckMs)
        if (!isConnected) {
            AppState.logger.error("${epochTag(epoch)} connectSuccess callback but isConnection still false")
            releaseConnectLock()
            notifyAckWaiters()
            return
        }
        // The write callback is registered before the connect lock is released, so by the time
        // connectOnce returns and printJob sends, results can already be delivered.
        onConnectedReady()
        releaseConnectLock()
        notifyAckWaiters()
    }

    private fun onConnectedReady() {
        registerWriteCallback()
        setStatus(1)
    }

    /** 断开连接 */
    private fun onDisconnectCallback() {
        // Three cases: released or disabled, a paused batch cut off, or an ordinary loss.
        if (closed || !enabled3) {
            printerStatus = 2
            setStatus(3)
            RfidPrinterManager.getInstance().reset()
            releaseConnectLock()
            notifyAckWaiters()
            return
        }

        // Checked again under ackLock because a write callback may end the batch meanwhile.
        // hasPendingEpcs is kept true so printJob consumes the job, and enabled3 stays true, so
        // this case posts a message instead of handleConnectException.
        if (hasPendingEpcs && ackState == AckState.PENDING) {
            val reason = synchronized(ackLock) {
                if (ackState == AckState.PENDING) {
                    clearPendingEpcs()
                    hasPendingEpcs = true
                    ackState = AckState.FAIL
                    printerStatus = 3
                    if (waitingForAck) ackLock.notifyAll()
                }
                buildFailReason("device paused and disconnected")
            }

            printerStatus = 2
            setStatus(3)
            RfidPrinterManager.getInstance().reset()
            releaseConnectLock()
            notifyAckWaiters()
            notifyConnectedPrintFail(reason)
            return
        }

        // Any pending batch fails, then the connect-exception path disables the printer and
        // disconnects the device.
        printerStatus = 2
        setStatus(3)
        RfidPrinterManager.getInstance().reset()
        releaseConnectLock()
        tryFinishAck(AckState.FAIL)
        notifyAckWaiters()
        handleConnectException("disconnect callback")
    }

    /**
     * Iterates over a copy because markEpcFailed removes entries from pendingEpcs. EPCs that
     * already succeeded stay successes, and placeholders are only dropped.
     */
    private fun clearPendingEpcs() {
        if (pendingEpcs.isNotEmpty()) {
            val epcs = ArrayList(pendingEpcs)
            epcs.forEach { epc -> markEpcFailed(epc) }
        }
        pendingEpcs.clear()
        ackedEpcs.clear()
        hasPendingEpcs = false
    }

    private fun isPlaceholderEpc(epcRaw: String): Boolean = epcRaw.startsWith(placeholderPrefix)

    /**
     * A placeholder counts only while it is still outstanding, so a repeated callback for it adds
     * once. Real EPCs are stored once, compared case-insensitively.
     */
    private fun markEpcSucceeded(epcRaw: String?) {
        if (TextUtils.isEmpty(epcRaw)) return
        val epc = epcRaw?.trim().orEmpty()
        if (isPlaceholderEpc(epc)) {
            if (pendingEpcs.contains(epc) || ackedEpcs.contains(epc)) placeholderSucceededCount++
            pendingEpcs.remove(epc)
            ackedEpcs.remove(epc)
            hasPendingEpcs = ackedEpcs.isNotEmpty()
            return
        }
        if (succeededEpcs.none { it.equals(epc, true) }) {
            succeededEpcs.add(epc)
        }
        failedEpcs.removeAll { it.equals(epc, true) }
        pendingEpcs.removeAll { it.equals(epc, true) }
        ackedEpcs.removeAll { it.equals(epc, true) }
        hasPendingEpcs = ackedEpcs.isNotEmpty()
    }

    /**
     * A success is never downgraded. A failed placeholder is removed but not counted, so the final
     * check falls short of expectedCount.
     */
    private fun markEpcFailed(epcRaw: String?) {
        if (TextUtils.isEmpty(epcRaw)) return
        val epc = epcRaw?.trim().orEmpty()
        if (isPlaceholderEpc(epc)) {
            pendingEpcs.remove(epc)
            ackedEpcs.remove(epc)
            hasPendingEpcs = ackedEpcs.isNotEmpty()
            return
        }
        if (succeededEpcs.any { it.equals(epc, true) }) return
        if (failedEpcs.none { it.equals(epc, true) }) {
            failedEpcs.add(epc)
        }
        pendingEpcs.removeAll { it.equals(epc, true) }
        ackedEpcs.removeAll { it.equals(epc, true) }
        hasPendingEpcs = ackedEpcs.isNotEmpty()
    }

    /**
     * EPCs from extraDataList that succeeded (exact-case match) come first in job order, then the
     * rest in callback order. Example: list [B, A] with succeeded [A, B, X] gives [B, A, X].
     */
    private fun collectSuccessEpcs(): List<String> {
        synchronized(ackLock) {
            if (succeededEpcs.isEmpty()) return emptyList()
            val merged = LinkedHashSet<String>()
            extraDataList.forEach { epc ->
                if (succeededEpcs.contains(epc)) merged.add(epc)
            }
            succeededEpcs.forEach { epc ->
                if (!TextUtils.isEmpty(epc)) merged.add(epc)
            }
            return ArrayList(merged)
        }
    }

    /**
     * A success event already posted for this job is not overwritten by a later call. Event status
     * is 3 only with printerStatus 0 and ackState SUCCESS, otherwise 4.
     */
    private fun publishPrintEvent() {
        val lastEvent = this.lastEvent
        if (lastEvent != null && lastEvent.uid == currentJob.uid && lastEvent.status == 3) {
            return
        }
        val successEpcs = collectSuccessEpcs()
        val event = PrintEvent()
        event.setUid(currentJob.uid)
        event.setClazz(currentJob.javaClass)
        event.setQty(currentJob.cnt)
        if (successEpcs.isNotEmpty()) {
            event.extraList = successEpcs
            event.extra = successEpcs[0]
        }
        if (printerStatus == 0 && ackState == AckState.SUCCESS) {
            event.setStatus(3)
        } else {
            event.setStatus(4)
        }
        this.lastEvent = event
        AppState.eventBus.post(event)
    }

    /**
     * Resets every counter and set under ackLock so callbacks from the previous batch cannot mix
     * into this one.
     */
    private fun beginPrintBatch(expectCount: Int) {
        synchronized(ackLock) {
            waitingForAck = true
            ackState = AckState.PENDING
            hasPendingEpcs = false
            expectedCount = expectCount.coerceAtLeast(1)
            callbackCount = 0
            placeholderSucceededCount = 0
            succeededEpcs.clear()
            failedEpcs.clear()
            pendingEpcs.clear()
            ackedEpcs.clear()
            initPendingEpcs()
        }
    }

    /**
     * A blank EPC from the printer is assigned to the first paused label, then the first pending
     * one, then a placeholder for this callback's index.
     */
    private fun resolveEpc(epcRaw: String?, callbackIndex: Int): String {
        return when {
            !TextUtils.isEmpty(epcRaw) -> epcRaw?.trim().orEmpty()
            ackedEpcs.isNotEmpty() -> ackedEpcs.first()
            pendingEpcs.isNotEmpty() -> pendingEpcs.first()
            else -> "$placeholderPrefix$callbackIndex"
        }
    }

    /**
     * Passes the same bitmap once per EPC; any exception means false, which makes the caller fall
     * back.
     */
    private fun batchPrintBitmap(bitmap: Bitmap, epcList: List<String>): Boolean {
        return try {
            val tagBitmaps = ArrayList<Bitmap>(epcList.size)
            repeat(epcList.size) { tagBitmaps.add(bitmap) }
            RfidPrinterManager.getInstance().printBitmaps(tagBitmaps, epcList)
            true
        } catch (_: Exception) {
            false
        }
    }

    /** 去掉空值与重复项 */
    private fun distinctExtraData(extraDataList: List<String>?): List<String> {
        if (extraDataList.isNullOrEmpty()) {
            return emptyList()
        }
        val distinct = LinkedHashSet<String>()
        for (extra in extraDataList) {
            if (!TextUtils.isEmpty(extra)) {
                distinct.add(extra)
            }
        }
        return ArrayList(distinct)
    }

    /**
     * A job that needs no EPC and has none gets [extraData ?: ""], so one label is still printed.
     */
    private fun resolveExtraData(extraData: String?, extraDataList: List<String>?, needValidateExtraData: Boolean): List<String> {
        val list = distinctExtraData(extraDataList)
        if (list.isNotEmpty()) {
            return list
        }
        if (!TextUtils.isEmpty(extraData)) {
            return listOf(extraData!!)
        }
        if (needValidateExtraData) {
            return emptyList()
        }
        return listOf(extraData ?: "")
    }

    /**
     * Example with A and B: (A,0) leaves {B}; (B,0) leaves nothing, and 2 successes ≥ 2 gives
     * SUCCESS. A status other than 0 or 2 fails the rest of the batch. Failure handling runs after
     * ackLock is released.
     */
    private fun onWriteCallback(bluetoothAddress: String?, epcRaw: String?, writeAckStatus: Int?) {
        var shouldNotifyDone = false
        var writeFailed = false
        var failReason = "write failed callback"
        synchronized(ackLock) {
            if (ackState != AckState.PENDING) return
            val callbackIndex = callbackCount++
            val epc = resolveEpc(epcRaw, callbackIndex)
            // 0：写入成功；2：暂停待续；其他：写入失败
            when (writeAckStatus) {
                0 -> markEpcSucceeded(epc)
                2 -> {
                    recordAckedEpc(epc)
                }

                else -> {
                    // 写入失败：已成功的标签保留为成功，其余待确认标签按失败处理
                    markEpcFailed(epc)
                    clearPendingEpcs()
                    ackState = AckState.FAIL
                    shouldNotifyDone = true
                    writeFailed = true
                    printerStatus = 3
                    failReason = buildFailReason("write failed callback")
                }
            }
            if (!shouldNotifyDone && pendingEpcs.isEmpty()) {
                shouldNotifyDone = true
                if (failedEpcs.isEmpty() && succeededEpcs.size + placeholderSucceededCount >= expectedCount) {
                    ackState = AckState.SUCCESS
                    printerStatus = 0
                } else {
                    ackState = AckState.FAIL
                    printerStatus = 3
                    writeFailed = true
                    failReason = buildFailReason("write failed callback")
                }
            }
            // Also wakes the waiter when a pause arrives, so waitPrintAck switches from timed to
            // untimed waiting.
            if ((shouldNotifyDone || hasPendingEpcs) && waitingForAck) {
                ackLock.notifyAll()
            }
        }
        if (shouldNotifyDone) {
            if (writeFailed) {
                AppState.logger.error("${epochTag(connectEpoch)} write callback finished with failures, success=${succeededEpcs.size}, fail=${failedEpcs.size}, expected=$expectedCount")
                handleWriteFailure(failReason)
            } else {
                AppState.logger.debug("${epochTag(connectEpoch)} write callback finished, all success, count=$expectedCount")
            }
        }
    }

    /**
     * With no mapped positions the default reason is returned. Example: failed positions [1, 3]
     * give a message naming labels 1、3 and asking the user to press continue to reprint.
     */
    private fun buildFailReason(defaultReason: String): String {
        val idx = succeedFailIndexCheckout
        return if (idx.isEmpty()) defaultReason else "第${idx.joinToString("、")}个标签写入失败，请处理后点击“继续”补打"
    }

    /**
     * On timeout this clears connecting itself, so later attempts are not blocked, and flags
     * failure if no link came up.
     */
    private fun waitForDisconnect() {
        val endAt = SystemClock.elapsedRealtime() + connectTimeoutMs
        synchronized(connectLock) {
            while (connecting) {
                val remaining = endAt - SystemClock.elapsedRealtime()
                if (remaining <= 0L) {
                    connecting = false
                    if (!RfidPrinterManager.getInstance().isConnected()) {
                        printerStatus = 3
                        setStatus(4)
                    }
                    return
                }
                try {
                    connectLock.wait(remaining)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                    return
                }
            }
        }
    }

    /**
     * Example: a pause at 10 s starts an untimed wait. Each wake from it restarts the 15 s window.
     * If no result arrives in a window, pending EPCs are failed and the state is TIMEOUT. Failures
     * are reported after ackLock is released.
     */
    private fun waitPrintAck(waitTimeoutMs: Long) {
        var failReason: String? = null
        var notifyFailed = false
        synchronized(ackLock) {
            var phaseStartedAt = SystemClock.elapsedRealtime()
            while (ackState == AckState.PENDING) {
                if (hasPendingEpcs) {
                    try {
                        ackLock.wait()
                        phaseStartedAt = SystemClock.elapsedRealtime()
                    } catch (_: InterruptedException) {
                        Thread.currentThread().interrupt()
                        if (ackState == AckState.PENDING) {
                            clearPendingEpcs()
                            ackState = AckState.FAIL
                            printerStatus = 3
                            failReason = buildFailReason("write interrupted")
                            notifyFailed = true
                        }
                        break
                    }
                    continue
                }
                val remaining = waitTimeoutMs - (SystemClock.elapsedRealtime() - phaseStartedAt)
                if (remaining <= 0L) {
                    clearPendingEpcs()
                    ackState = AckState.TIMEOUT
                    printerStatus = 3
                    failReason = buildFailReason("write timeout")
                    notifyFailed = true
                    break
                }
                try {
                    ackLock.wait(remaining)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                    if (ackState == AckState.PENDING) {
                        clearPendingEpcs()
                        ackState = AckState.FAIL
                        printerStatus = 3
                        failReason = buildFailReason("write interrupted")
                        notifyFailed = true
                    }
                    break
                }
            }
            waitingForAck = false
        }
        if (notifyFailed) {
            AppState.logger.error("PrintLabelByRFIDBluetooth waitPrintAck timeout/fail, report failure event, reason=$failReason")
            handleWriteFailure(failReason ?: "write fail")
        }
    }

    /**
     * Polls every 50 ms and returns the final link state.
     */
    private fun waitConnected(timeoutMs: Long): Boolean {
        val endAt = SystemClock.elapsedRealtime() + timeoutMs
        while (!RfidPrinterManager.getInstance().isConnected() && SystemClock.elapsedRealtime() < endAt) {
            SystemClock.sleep(50L)
        }
        return RfidPrinterManager.getInstance().isConnected()
    }

    /**
     * Returns true as soon as the link drops, checking every 50 ms.
     */
    private fun waitDisconnected(timeoutMs: Long): Boolean {
        val endAt = SystemClock.elapsedRealtime() + timeoutMs
        while (SystemClock.elapsedRealtime() < endAt) {
            if (!RfidPrinterManager.getInstance().isConnected()) return true
            SystemClock.sleep(50L)
        }
        return !RfidPrinterManager.getInstance().isConnected()
    }

    /**
     * Each callback checks its captured epoch, so events from a replaced or released link do not
     * touch current state.
     */
    private fun newConnectCallback(epoch: Long): BleConnectCallback {
        return object : BleConnectCallback {
            override fun onDeviceConnected(device: BluetoothDevice) {
                if (!isCurrentEpoch(epoch)) {
                    AppState.logger.debug("${epochTag(epoch)} ignore stale connectSuccess, current=$connectEpoch")
                    return
                }
                onConnectSuccess(epoch)
            }

            override fun onDeviceConnectError(e: Throwable) {
                if (!isCurrentEpoch(epoch)) {
                    AppState.logger.debug("${epochTag(epoch)} ignore stale connectError, current=$connectEpoch")
                    return
                }
                onConnectFail(epoch, e)
            }

            override fun disConnect() {
                if (!isCurrentEpoch(epoch)) {
                    AppState.logger.debug("${epochTag(epoch)} ignore stale disConnect, current=$connectEpoch")
                    return
                }
                onDisconnectCallback()
            }
        }
    }

    /**
     * Registered on every successful connect, replacing the manager's previous write callback.
     */
    private fun registerWriteCallback() {
        RfidPrinterManager.getInstance().setWriteCallback { bluetoothAddress, epc, writeAckStatus ->
            onWriteCallback(bluetoothAddress, epc, writeAckStatus)
        }
    }

    private fun isCurrentEpoch(epoch: Long): Boolean = connectEpoch == epoch

    private fun epochTag(epoch: Long): String = "PrintLabelByRFIDBluetooth[instance=$instanceId, epoch=$epoch]"

    /** 丢弃所有写入的输出流 */
    inner class DiscardOutputStream : OutputStream() {
        override fun write(b: Int) {}

        /**
         * The offset/length overload from OutputStream loops over write(Int), so every write path
         * discards its bytes.
         */
        override fun write(b: ByteArray) {}
    }

}
