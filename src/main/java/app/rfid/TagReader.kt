/*
 * Turns batches of EPCs from a reader into input events on a background thread. queueEpcs drops
 * blank and already-seen EPCs and queues the rest. startReading seeds the seen set from the
 * reader's filterSet, marks the reader online and starts a worker running runLoop. The worker
 * takes each EPC, buildEvent skips those already in filterSet, and the rest go to onInputEvent,
 * which subclasses override. Setting stopRequested lets the loop drain the queue, and
 * finishReading then clears the session and marks the reader offline.
 */
package app.rfid

import android.os.SystemClock
import android.text.TextUtils
import app.common.RamStatic
import cn.valririo.www.otto.EPCInfoEvent
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.EpcConverter
import cn.valririo.www.util.ListUtils
import java.util.Locale
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque

open class TagReader<T> {
    interface Listener<T> {
        fun onCount(count: Int)
        fun onTag(rfid: String, data: T)
        fun close()
    }

    var count = 0
        private set
    var listener: Listener<T>? = null
    /**
     * EPCs already queued this session; it is cleared on both start and finish.
     */
    private val seenEpcs = HashSet<String>()
    private val pendingEpcs: BlockingDeque<String> = LinkedBlockingDeque()
    var lastEpc = ""
        private set
    @Volatile var stopRequested = false
    private var worker: Thread? = null
    private var reading = false

    private val loopTask = Runnable { runLoop(this) }

    private fun buildEvent(epc: String): InputEvent? {
        // filterSet.add returns false for an EPC already present, so each EPC yields one event
        // until filterSet is cleared.
        if (!RamStatic.scanReader!!.filterSet.add(epc)) {
            return null
        }
        val event = InputEvent()
        val converted = EpcConverter.convert(epc)
        // If conversion returns null, data stays unset while extra still holds the raw EPC.
        if (converted != null) {
            event.data = converted.lowercase(Locale.getDefault())
        }
        event.extra = epc
        event.type = 9
        event.resultType = 0
        return event
    }

    // Drains queued EPCs until a stop is requested and the queue is empty.
    private fun runLoop(reader: TagReader<T>): Unit {
        // When idle, the loop sleeps 300 ms per pass, so a stop is noticed within about that time.
        while (reader.hasPending() || !reader.stopRequested) {
            if (reader.hasPending()) {
                // take does not block here, because the queue was just checked and only this loop
                // removes items.
                val epc = reader.pendingEpcs.take()
                val event = reader.buildEvent(epc)
                if (event != null) {
                    reader.lastEpc = epc
                    reader.onInputEvent(event)
                }
                // close fires only right after handling an EPC that left the queue empty with a
                // stop already requested.
                if (!reader.hasPending() && reader.stopRequested) {
                    reader.listener?.close()
                }
            } else {
                SystemClock.sleep(300L)
            }
        }
        // Runs on the worker thread once the loop exits.
        reader.finishReading()
    }

    open fun onInputEvent(event: InputEvent): Unit {
    }

    fun queueEpcs(event: EPCInfoEvent): Unit {
        if (!ListUtils.isNotEmpty(event.epcInfoList)) {
            return
        }
        for (tag in event.epcInfoList) {
            // The add to seenEpcs returns false for repeats, so a tag reported in many batches is
            // queued once per session.
            if (!TextUtils.isEmpty(tag.EPC) && seenEpcs.add(tag.EPC)) {
                pendingEpcs.add(tag.EPC)
            }
        }
    }

    fun finishReading(): Unit {
        RamStatic.scanReader!!.setOnline(false)
        seenEpcs.clear()
        count = 0
        reading = false
        stopRequested = true
    }

    fun countRead(): Unit {
        // count rises only through this call, not when events are built; listeners then get the
        // new total.
        RamStatic.scanReader!!.filterSet.add(lastEpc)
        count++
        listener?.onCount(count)
        ClickGuard.reset()
    }

    fun startReading(): Unit {
        RamStatic.scanReader!!.setOnline(true)
        seenEpcs.clear()
        // Seeding with filterSet keeps EPCs already handled in earlier sessions from being queued
        // again.
        seenEpcs.addAll(RamStatic.scanReader!!.filterSet)
        count = 0
        reading = true
        stopRequested = false
        // Each call starts a new thread; a previous worker is not joined.
        worker = Thread(loopTask)
        worker!!.start()
    }

    fun hasPending(): Boolean = !pendingEpcs.isEmpty()
    fun hasPendingAfterStop(): Boolean = hasPending() && stopRequested
    fun hasCount(): Boolean = count > 0

    /**
     * No-op implementations, so callers override only the callbacks they need; onRfidTag is an
     * extra hook outside Listener.
     */
    open class EmptyListener<T> : Listener<T> {
        override fun onCount(count: Int) {
        }

        override fun onTag(rfid: String, data: T) {
        }

        open fun onRfidTag(rfid: String): Unit {
        }

        override fun close() {
        }
    }
}
