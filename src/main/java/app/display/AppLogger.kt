package app.display

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's one logger. Every call writes to logcat; messages at info level and above, and the
 * records the business code keeps (record, write, trace), are also appended to a daily file
 * under files/logs once [init] has been given a context. The arguments of a call are joined
 * without separators ("orderNo=", no, ", state=", state); a Throwable among them adds its stack
 * trace. The *Tag variants take the logcat tag as their first argument.
 *
 * Written as an object so that both `AppLogger.log(...)` and `AppLogger.getInstance().log(...)`
 * work from Java and from Kotlin.
 */
object AppLogger {

    private const val TAG = "Valririo"
    private const val KEEP_DAYS = 7

    /** The order being handled, put in front of each line while set. */
    @JvmField
    @Volatile
    var currentOrderNo: String? = null

    @Volatile
    private var logDir: File? = null
    private val writer: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "app-logger").apply { isDaemon = true }
    }

    /** Starts writing the log files under the app's files directory, keeping a week of them. */
    @JvmStatic
    fun init(context: Context) {
        val dir = File(context.filesDir, "logs")
        logDir = dir
        writer.execute {
            dir.mkdirs()
            val oldest = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600L * 1000L
            dir.listFiles()?.filter { it.lastModified() < oldest }?.forEach { it.delete() }
        }
    }

    @JvmStatic
    fun getInstance(): AppLogger = this

    // Debug level: logcat only.

    @JvmStatic fun log(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun print(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun printAll(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun debug(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun d(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun logDebug(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun logValue(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun logValues(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun logObject(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun logMessage(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)
    @JvmStatic fun verbose(vararg args: Any?) = emit(Log.VERBOSE, TAG, args, false)
    @JvmStatic fun logDetail(vararg args: Any?) = emit(Log.DEBUG, TAG, args, false)

    @JvmStatic fun logTag(tag: Any?, vararg args: Any?) = emit(Log.DEBUG, tag, args, false)
    @JvmStatic fun logTagged(tag: Any?, vararg args: Any?) = emit(Log.DEBUG, tag, args, false)
    @JvmStatic fun logWithTag(tag: Any?, vararg args: Any?) = emit(Log.DEBUG, tag, args, false)
    @JvmStatic fun printTag(tag: Any?, vararg args: Any?) = emit(Log.DEBUG, tag, args, false)
    @JvmStatic fun printTagArgs(tag: Any?, vararg args: Any?) = emit(Log.DEBUG, tag, args, false)

    // Info level and the kept records: logcat and the file.

    @JvmStatic fun info(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun i(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun logInfo(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun infoWith(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun infoWithTag(tag: Any?, vararg args: Any?) = emit(Log.INFO, tag, args, true)
    @JvmStatic fun record(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun write(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun writeAll(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun trace(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun logOperation(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun logHang(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun report(vararg args: Any?) = emit(Log.INFO, TAG, args, true)
    @JvmStatic fun reportDeviceInfo(vararg args: Any?) = emit(Log.INFO, TAG, args, true)

    @JvmStatic fun warn(vararg args: Any?) = emit(Log.WARN, TAG, args, true)

    @JvmStatic fun error(vararg args: Any?) = emit(Log.ERROR, TAG, args, true)
    @JvmStatic fun e(vararg args: Any?) = emit(Log.ERROR, TAG, args, true)
    @JvmStatic fun logError(vararg args: Any?) = emit(Log.ERROR, TAG, args, true)
    @JvmStatic fun logException(vararg args: Any?) = emit(Log.ERROR, TAG, args, true)
    @JvmStatic fun logThrowable(vararg args: Any?) = emit(Log.ERROR, TAG, args, true)

    private fun emit(priority: Int, tag: Any?, args: Array<out Any?>, keep: Boolean) {
        val message = format(args)
        val logTag = (tag?.toString()?.takeIf { it.isNotEmpty() } ?: TAG).take(23)
        Log.println(priority, logTag, message)
        if (keep) {
            append(priority, logTag, message)
        }
    }

    private fun format(args: Array<out Any?>): String {
        val sb = StringBuilder()
        currentOrderNo?.let { sb.append("[order ").append(it).append("] ") }
        var error: Throwable? = null
        for (arg in args) {
            when (arg) {
                is Throwable -> {
                    error = arg
                    sb.append(arg.toString())
                }
                is Array<*> -> sb.append(arg.contentDeepToString())
                else -> sb.append(arg)
            }
        }
        if (error != null) {
            val trace = StringWriter()
            error.printStackTrace(PrintWriter(trace))
            sb.append('\n').append(trace)
        }
        return sb.toString()
    }

    private fun append(priority: Int, tag: String, message: String) {
        val dir = logDir ?: return
        val now = Date()
        writer.execute {
            try {
                val file = File(dir, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log")
                FileWriter(file, true).use { out ->
                    out.append(SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now))
                        .append(' ').append(level(priority)).append('/').append(tag)
                        .append(": ").append(message).append('\n')
                }
            } catch (e: java.io.IOException) {
                Log.w(TAG, "log file not written: $e")
            }
        }
    }

    private fun level(priority: Int): Char = when (priority) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        else -> 'E'
    }
}
