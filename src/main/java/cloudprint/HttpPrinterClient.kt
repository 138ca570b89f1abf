/*
 * Builds a JSON body for each cloud print request and posts it from one background thread. Every
 * public call starts with printerBody, which fills in the printer's identity fields. It then adds
 * its own field (a remark, the content, or a Base64 PNG) and passes the body and an action name to
 * post. post returns at once. The callback runs later on the cloud-print thread, not on the
 * caller's thread.
 */
package cloudprint

import android.graphics.Bitmap
import android.util.Base64
import app.config.ApiConfig
import cn.valririo.www.mo.SdkCloudPrinter
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Talks to one brand's cloud print service: each request is a JSON POST to
 * [ApiConfig.cloudPrintBaseUrl] + "<brand>/<action>" carrying the printer's serial number and key,
 * sent off the calling thread; the callback gets the service's raw reply (in the brand's own
 * format, which the caller reads) or the failure.
 */
class HttpPrinterClient(private val brand: Int) : PrinterClient {

    override fun connect(printer: SdkCloudPrinter, remark: String?, callback: PrinterCallback) {
        val body = printerBody(printer)
        body.addProperty("remark", remark)
        post("connect", body, callback)
    }

    /**
     * True sends content to the "print" action as a normal print; false sends the same string to
     * "printLabel" as label commands.
     */
    override fun print(printer: SdkCloudPrinter, content: String, isNormalPrint: Boolean, callback: PrinterCallback) {
        if (isNormalPrint) print(printer, content, callback) else printLabel(printer, content, callback)
    }

    override fun print(printer: SdkCloudPrinter, content: String, callback: PrinterCallback) {
        val body = printerBody(printer)
        body.addProperty("content", content)
        post("print", body, callback)
    }

    override fun printLabel(printer: SdkCloudPrinter, commands: String, callback: PrinterCallback) {
        val body = printerBody(printer)
        body.addProperty("content", commands)
        post("printLabel", body, callback)
    }

    override fun printLabelImage(printer: SdkCloudPrinter, bitmap: Bitmap, callback: PrinterCallback) {
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        val body = printerBody(printer)
        // NO_WRAP keeps the Base64 text as one unbroken string with no line breaks. PNG is
        // lossless, so the quality argument of 100 has no effect.
        body.addProperty("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        post("printLabelImage", body, callback)
    }

    private fun printerBody(printer: SdkCloudPrinter): JsonObject {
        val body = JsonObject()
        body.addProperty("sn", printer.serverId)
        body.addProperty("key", printer.serverSecretKey)
        body.addProperty("name", printer.serverName)
        body.addProperty("cardNo", printer.cardNo)
        body.addProperty("printType", printer.printType)
        return body
    }

    private fun post(action: String, body: JsonObject, callback: PrinterCallback) {
        // The URL is built on the calling thread before the work is queued; brand 3 with action
        // "print" gives the base URL joined with "3/print".
        val url = ApiConfig.buildUrl(ApiConfig.cloudPrintBaseUrl, "$brand/$action")
        sender.execute {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(StandardCharsets.UTF_8)) }
                val code = connection.responseCode
                // On a non-2xx answer errorStream can be null; reply is then "", so onError gets,
                // say, "HTTP 500 " with nothing after it.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val reply = stream?.use { String(it.readBytes(), StandardCharsets.UTF_8) } ?: ""
                if (code in 200..299) {
                    callback.onSuccess(reply)
                } else {
                    callback.onError(null, "HTTP $code $reply")
                }
            } catch (e: Exception) {
                // Bad URLs, connect or read timeouts of TIMEOUT_MS and I/O failures all end here;
                // e.message may be null.
                callback.onError(e, e.message)
            } finally {
                connection?.disconnect()
            }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10000
        /**
         * sender lives in the companion, so every client shares this single thread and requests of
         * all brands run one at a time in order. Daemon threads do not keep the process alive.
         */
        val sender: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "cloud-print").apply { isDaemon = true }
        }
    }
}
