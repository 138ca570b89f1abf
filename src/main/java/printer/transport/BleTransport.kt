package printer.transport

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import ble.BleClient
import callback.BleMtuCallback
import callback.ConnectCallback
import callback.WriteCallback
import com.clj.fastble.data.BleDevice
import app.common.AppConfig
import app.display.AppState
import error.BleError
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * BLE 打印机传输实现（基于 FastBLE 封装）
 *
 * isOpen() 在 BLE 下表示：GATT 连接成功 + 可写特征已解析。
 */
class BleTransport(
    private val mac: String,
    private val ownerTag: String,
    listener: Listener? = null,
) : PrinterTransport {

    interface Listener {
        fun onConnecting()

        fun onConnectFailed(error: Any?)

        fun onConnected()

        fun onDisconnected()
    }

    /**
     * Volatile so that a listener swapped in through setListener is seen by callbacks running on
     * other threads; each notification reads it once through the safe call, so a null listener
     * just drops the event.
     */
    @Volatile
    private var listener: Listener? = listener

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    @Volatile
    private var device: BleDevice? = null

    @Volatile
    private var service: BluetoothGattService? = null

    @Volatile
    private var characteristic: BluetoothGattCharacteristic? = null

    /**
     * Bytes written through getOutputStream collect here; nothing in this class sends them, and
     * drainBuffer hands them out and empties the buffer in one synchronized step.
     */
    private val buffer = ByteArrayOutputStream(8192)

    /**
     * Guards connecting and generation together, so a check and the change that follows it cannot
     * interleave with another thread.
     */
    private val stateLock = Any()
    /**
     * A plain Object so that wait and notifyAll are available; it guards the writing and
     * writeSucceeded handshake between writeData and the write callbacks.
     */
    private val writeLock = Object()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True from the start of a write until onWriteResult, release or close clears it; writeData
     * waits in a loop while it stays true.
     */
    @Volatile
    private var writing = false
    @Volatile
    private var writeSucceeded = false
    /**
     * True only while an attempt is in flight; isCurrent with requireConnecting uses it to drop
     * callbacks once the attempt has finished.
     */
    @Volatile
    private var connecting = false
    /**
     * Bumped by each startConnect and each close, and captured by every callback. For example,
     * startConnect takes generation 1, close bumps it to 2, and a late onConnectSuccess from
     * attempt 1 then fails the check and only closes its gatt.
     */
    @Volatile
    private var generation = 0L

    /**
     * Returns true when already open, already connecting, or when an attempt was started. It
     * returns false only when the manager is missing, BLE is unavailable or the main-thread post
     * fails, and each of those cases also reports onConnectFailed(null).
     */
    override fun startConnect(): Boolean {
        val manager = AppConfig.bleManager

        if (manager == null) {
            logInfo("connect_failed reason=no_manager")
            listener?.onConnectFailed(null)
            return false
        }

        if (!manager.isSupportBle() || !manager.isBluetoothOn()) {
            logInfo("connect_failed reason=ble_unavailable")
            listener?.onConnectFailed(null)
            return false
        }

        // Checking and claiming happen in one synchronized block, so two concurrent callers cannot
        // both start an attempt.
        var currentGeneration = 0L
        synchronized(stateLock) {
            if (isOpen()) {
                logDebug("connect_skipped reason=already_connected")
                return true
            }
            if (connecting) {
                logDebug("connect_skipped reason=already_connecting")
                return true
            }

            connecting = true
            currentGeneration = ++generation
        }

        manager.setConnectOverTime(30000)

        // Rechecks the generation because close may run between posting this helper and running
        // it.
        fun startConnect() {
            if (!isCurrent(currentGeneration, requireConnecting = true)) return
            connect(manager, currentGeneration)
        }

        // Runs inline on the main thread; otherwise the connect is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startConnect()
        } else if (mainHandler.post {
                startConnect()
            }) {
            logDebug("connect_posted_to_main timeout=30000")
        } else {
            // Clears connecting for this generation, so that a later startConnect is not skipped
            // as already_connecting.
            finishConnecting(currentGeneration)
            logInfo("connect_failed reason=main_thread_post_failed")
            listener?.onConnectFailed(null)
            return false
        }

        return true
    }

    private fun connect(manager: BleClient, generation: Long) {
        try {
            manager.connect(
                mac,
                object : ConnectCallback {
                    override fun onConnectFailed(
                        device: BleDevice,
                        exception: BleError,
                    ) {
                        // finishConnecting returns false for a superseded attempt, so its failure
                        // is neither logged nor reported.
                        if (!finishConnecting(generation)) return
                        logInfo("connect_failed reason=$exception")
                        listener?.onConnectFailed(exception)
                    }

                    override fun onConnectSuccess(
                        device: BleDevice,
                        gatt: BluetoothGatt,
                        status: Int,
                    ) {
                        // A success from a stale attempt has no owner, so its gatt is closed here
                        // and no fields are touched.
                        if (!isCurrent(generation, requireConnecting = true)) {
                            closeGatt(gatt)
                            return
                        }
                        // Only the device is stored here; isOpen stays false until
                        // resolveCharacteristics also sets the service and characteristic.
                        this@BleTransport.device = device
                        logInfo("gatt_connected status=$status")

                        // The MTU request runs 100 ms later on the main thread. If that post
                        // fails, failConnect tears down the link.
                        if (!postDelayedIfCurrent(generation) {
                                // 连接成功后请求 MTU=512，再解析可写特征。
                                manager.setMtu(
                                    device,
                                    512,
                                    object : BleMtuCallback {
                                        override fun onMtuChanged(mtu: Int) {
                                            if (!isCurrent(generation, requireConnecting = true)) return
                                            logDebug("mtu_changed mtu=$mtu")
                                            postResolveWriter(device, gatt, generation)
                                        }

                                        override fun onMtuFailed(exception: BleError) {
                                            if (!isCurrent(generation, requireConnecting = true)) return
                                            // MTU 设置失败也继续。
                                            logDebug("mtu_failed reason=$exception")
                                            postResolveWriter(device, gatt, generation)
                                        }
                                    },
                                )
                            }
                        ) {
                            failConnect(device, gatt, generation, "main_thread_post_failed stage=mtu")
                        }
                    }

                    // Only the generation has to match, not connecting, because a disconnect after
                    // a completed connection must still release the link and notify the listener.
                    override fun onDisconnect(
                        isActiveDisConnected: Boolean,
                        device: BleDevice,
                        gatt: BluetoothGatt,
                        status: Int,
                    ) {
                        if (!isCurrent(generation, requireConnecting = false)) {
                            closeGatt(gatt)
                            return
                        }
                        // Clears connecting in case the disconnect arrives mid-attempt, and
                        // release wakes any writer that is waiting, with the result false.
                        finishConnecting(generation)
                        release(device, gatt)
                        logInfo("disconnected active=$isActiveDisConnected status=$status")
                        listener?.onDisconnected()
                    }

                    override fun onConnecting() {
                        if (!isCurrent(generation, requireConnecting = true)) return
                        logInfo("connecting")
                        listener?.onConnecting()
                    }
                },
            )
        } catch (e: Exception) {
            // Covers exceptions thrown synchronously by manager.connect; they are reported only if
            // this attempt is still current.
            if (finishConnecting(generation)) {
                logInfo("connect_failed reason=$e")
                listener?.onConnectFailed(e)
            }
        }
    }

    /**
     * Adds a second 100 ms main-thread delay after the MTU outcome before the services are read.
     */
    private fun postResolveWriter(
        device: BleDevice,
        gatt: BluetoothGatt,
        generation: Long,
    ) {
        if (!postDelayedIfCurrent(generation) {
                resolveCharacteristics(device, gatt, generation)
            }
        ) {
            failConnect(device, gatt, generation, "main_thread_post_failed stage=resolve_writer")
        }
    }

    private fun resolveCharacteristics(
        device: BleDevice,
        gatt: BluetoothGatt,
        generation: Long,
    ) {
        if (!isCurrent(generation, requireConnecting = true)) return

        // Both locals are written inside the search lambda, so they end up holding the values from
        // the last service it examined.
        var resolvedService: BluetoothGattService? = null
        var resolvedCharacteristic: BluetoothGattCharacteristic? = null

        // 从最后一个服务往前找：优先带 WRITE 属性的特征，其次 WRITE_NO_RESPONSE。
        gatt.services.orEmpty().reversed().any { gattService ->
            resolvedService = gattService
            // Within one service, the first PROPERTY_WRITE characteristic is preferred over any
            // WRITE_NO_RESPONSE one. Services are tried from the end, so with services [A, B], a
            // write-no-response characteristic in B wins over a write characteristic in A.
            resolvedCharacteristic =
                gattService.characteristics?.firstOrNull {
                    (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                }
            if (resolvedCharacteristic == null) {
                resolvedCharacteristic =
                    gattService.characteristics?.firstOrNull {
                        (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0
                    }
            }
            // Returning true stops any at the first service that yields a writable characteristic.
            resolvedCharacteristic != null
        }
        // Without this reset, resolvedService would keep the last service examined even when none
        // matched.
        if (resolvedCharacteristic == null) {
            resolvedService = null
        }

        // These assignments are what make isOpen true. They are published before the listener is
        // told about the result.
        service = resolvedService
        characteristic = resolvedCharacteristic

        val gattService = service
        val writeCharacteristic = characteristic
        if (gattService != null && writeCharacteristic != null) {
            finishConnecting(generation)
            logInfo("connected service=${gattService.uuid} characteristic=${writeCharacteristic.uuid}")
            listener?.onConnected()
        } else {
            finishConnecting(generation)
            logInfo("connect_failed reason=no_write_characteristic")
            release(device, gatt)
            listener?.onConnectFailed(null)
        }
    }

    /**
     * Returns the result of Handler.postDelayed, which is false when posting fails. The step is
     * skipped silently if the generation changed or connecting was cleared during the 100 ms
     * delay.
     */
    private fun postDelayedIfCurrent(
        generation: Long,
        step: () -> Unit,
    ): Boolean =
        mainHandler.postDelayed({
            if (isCurrent(generation, requireConnecting = true)) {
                step()
            }
        }, 100L)

    /**
     * Tears down both the gatt and the manager state for the current link; unlike close, it leaves
     * the generation unchanged. The characteristic is read before the fields are cleared so that
     * its notification can be stopped.
     */
    private fun release(
        device: BleDevice,
        gatt: BluetoothGatt,
    ) {
        try {
            gatt.disconnect()
            gatt.close()
        } catch (_: Exception) {
        }

        val manager = AppConfig.bleManager
        val notifyCharacteristic = characteristic

        if (manager != null) {
            notifyCharacteristic?.let {
                manager.stopNotify(device, it.uuid.toString())
            }
            manager.cancelWrite(device)
            manager.cancelReconnect(device)
            manager.disconnect(device)
        }

        characteristic = null
        service = null
        this.device = null
        // Wakes any writeData waiter with writeSucceeded false, so its call returns false.
        synchronized(writeLock) {
            writing = false
            writeSucceeded = false
            writeLock.notifyAll()
        }
    }

    /**
     * Used for stale callbacks: it closes only the given gatt and leaves the fields alone, since
     * they may belong to a newer attempt.
     */
    private fun closeGatt(gatt: BluetoothGatt) {
        try {
            gatt.disconnect()
            gatt.close()
        } catch (_: Exception) {
        }
    }

    /**
     * Only the current generation releases the link and reports; a stale failure returns without
     * any effect.
     */
    private fun failConnect(
        device: BleDevice,
        gatt: BluetoothGatt,
        generation: Long,
        reason: String,
    ) {
        if (!finishConnecting(generation)) return
        logInfo("connect_failed reason=$reason")
        release(device, gatt)
        listener?.onConnectFailed(null)
    }

    /**
     * Returns whether the generation is still current and, if so, clears connecting.
     */
    private fun finishConnecting(generation: Long): Boolean =
        synchronized(stateLock) {
            if (generation != this.generation) return false
            connecting = false
            true
        }

    /**
     * Ignored when no write is pending, for example after close has reset the state or when a
     * second completion event arrives.
     */
    private fun onWriteResult(
        success: Boolean,
        error: Any?,
    ) {
        synchronized(writeLock) {
            if (writing) {
                writeSucceeded = success
                writing = false
                if (success) {
                    logInfo("write_succeeded")
                } else {
                    logInfo("write_failed reason=$error")
                }
                writeLock.notifyAll()
            }
        }
    }

    private fun isCurrent(
        generation: Long,
        requireConnecting: Boolean,
    ): Boolean =
        synchronized(stateLock) {
            generation == this.generation && (!requireConnecting || connecting)
        }

    /**
     * Shares the instance monitor with resetBuffer and hasBuffered; writes made through
     * getOutputStream do not take this lock.
     */
    @Synchronized
    fun drainBuffer(): ByteArray {
        val result = buffer.toByteArray()
        buffer.reset()
        return result
    }

    /**
     * 直接把一整包数据写入 BLE，并阻塞等待写入回调的结果。
     *
     * 写启动后在 writeLock 上 wait()，写入回调通过 writeLock.notifyAll() 唤醒等待方。
     */
    fun writeData(
        data: ByteArray,
        split: Boolean = false,
        writeAllAtOnce: Boolean = false,
        splitDelayMillis: Int = 0,
    ): Boolean {
        // Returns false when the manager is missing or the link is not fully open; the local named
        // gatt holds the resolved service.
        val manager = AppConfig.bleManager ?: return false
        val currentDevice = device ?: return false
        val gatt = service ?: return false
        val writeCharacteristic = characteristic ?: return false

        // Empty data counts as success without calling the manager.
        if (data.isEmpty()) return true

        // writing is set before the write starts, so a callback that arrives quickly is not
        // discarded by onWriteResult.
        synchronized(writeLock) {
            writing = true
            writeSucceeded = false
        }
        // Success needs a progress event with current equal to total. With 3 packets, for example,
        // 1/3 and 2/3 are only logged and 3/3 completes the write.
        val callback =
            object : WriteCallback {
                override fun onWriteFailed(exception: BleError) {
                    onWriteResult(false, exception)
                }

                override fun onWriteProgress(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray,
                ) {
                    logDebug("write_progress current=$current total=$total")
                    if (current == total) {
                        onWriteResult(true, null)
                    }
                }
            }

        try {
            if (split) {
                manager.writeSplit(
                    currentDevice,
                    gatt.uuid.toString(),
                    writeCharacteristic.uuid.toString(),
                    data,
                    true,
                    writeAllAtOnce,
                    splitDelayMillis,
                    callback,
                )
            } else {
                manager.write(
                    currentDevice,
                    gatt.uuid.toString(),
                    writeCharacteristic.uuid.toString(),
                    data,
                    callback,
                )
            }
        } catch (e: Exception) {
            // A synchronous failure clears writing, so the wait loop below returns false at once.
            onWriteResult(false, e)
        }

        // 在此等待，写入回调通过 notifyAll 唤醒。
        return synchronized(writeLock) {
            // The loop guards against spurious wakeups; it ends when a callback, release or close
            // clears writing.
            while (writing) {
                try {
                    writeLock.wait()
                } catch (_: InterruptedException) {
                    // Restores the interrupt flag and abandons the wait; the call returns false.
                    Thread.currentThread().interrupt()
                    writing = false
                    writeSucceeded = false
                }
            }
            writeSucceeded
        }
    }

    /**
     * Bumps the generation first, so in-flight callbacks and posted steps become stale. It then
     * closes the device through the manager rather than through the gatt.
     */
    override fun close() {
        synchronized(stateLock) {
            connecting = false
            generation += 1
        }
        val manager = AppConfig.bleManager
        val currentDevice = device
        val notifyCharacteristic = characteristic

        if (manager != null && currentDevice != null) {
            notifyCharacteristic?.let {
                manager.stopNotify(currentDevice, it.uuid.toString())
            }
            manager.cancelWrite(currentDevice)
            manager.cancelReconnect(currentDevice)
            manager.closeDevice(currentDevice)
        }
        characteristic = null
        service = null
        device = null
        // 释放可能仍在等待的写锁
        synchronized(writeLock) {
            // Unblocks any thread waiting in writeData; that call returns false.
            writing = false
            writeSucceeded = false
            writeLock.notifyAll()
        }
    }

    /** Drops the current link and starts a new connection attempt; see [startConnect]. */
    fun reconnect(): Boolean {
        // close comes first, so that the new attempt is not skipped as already connected or
        // already connecting.
        close()
        return startConnect()
    }

    @Synchronized
    fun resetBuffer() {
        buffer.reset()
    }

    @Synchronized
    fun hasBuffered(): Boolean = buffer.size() > 0

    /**
     * Reading is not offered over this transport.
     */
    override fun getInputStream(): InputStream? = null

    override fun getOutputStream(): OutputStream = buffer

    /**
     * Reads three volatile fields one after another; it is true only after characteristic
     * resolution succeeds.
     */
    override fun isOpen(): Boolean = device != null && service != null && characteristic != null

    override fun address(): String = "ble:$mac"

    private fun logInfo(message: String) {
        AppState.log.info("PRINTER_TRANSPORT BLE${describe()} $message")
    }

    private fun logDebug(message: String) {
        AppState.log.debug("PRINTER_TRANSPORT BLE${describe()} $message")
    }

    /**
     * The leading space separates these fields from the BLE prefix in the log line.
     */
    private fun describe(): String = " owner=$ownerTag mac=$mac"

    companion object
}
