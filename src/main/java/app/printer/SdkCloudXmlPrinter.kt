/*
 * Builds label pages as XML-style markup for a cloud label printer. The append methods add TEXT,
 * BC128 and QRC elements to the inherited commandBuffer, while appendSize and appendDirection only
 * store page settings. getCommands then wraps the buffer in PAGE, SIZE and DIRECTION elements.
 * Readiness and availability both follow the inherited inited flag.
 */
package app.printer

import android.text.TextUtils
import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.mo.SdkCloudPrinter
import app.common.AppConfig
import app.display.AppState
import java.io.OutputStream

class SdkCloudXmlPrinter(cloudPrinter: SdkCloudPrinter) : AbstractCloudLabelPrinter(cloudPrinter) {


    private var printDirection: Int = 1
    private var pageWidth = 40
    private var pageHeight = 30
    private var copyCount = 1

    /**
     * Ampersands are replaced first so the entities added for angle brackets are not escaped a
     * second time: "a<b&c" becomes "a&lt;b&amp;c".
     */
    private fun escapeXml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun drawText(x: Int, y: Int, printString: String, textType: Int) {
        // Empty strings add no element at all.
        if (!TextUtils.isEmpty(printString)) {
            AppState.logger.info("chl", "TTTTT string = $printString ==x =$x === y =$y")
            var fontH = 1
            var fontW = 1
            // textType 1 doubles the height, 2 doubles both height and width, and 3 doubles the
            // width; any other value keeps 1x1.
            when (textType) {
                1 -> fontH = 2
                2 -> {
                    fontH = 2
                    fontW = 2
                }

                3 -> fontW = 2
            }
            commandBuffer.append("<TEXT x=\"$x\" y=\"$y\" w=\"$fontW\" h=\"$fontH\" f=\"7\" r=\"0\">${escapeXml(printString)}</TEXT>")
        }
    }

    override fun printJob(printJob: BasePrintJob): Boolean {
        // Reset before each job so that every job starts at one copy.
        copyCount = 1
        return super.printJob(printJob)
    }

    /**
     * The extra 128 characters leave room for the PAGE, SIZE and DIRECTION wrapper. With the
     * defaults, SIZE reads "40,30" and DIRECTION 1.
     */
    override fun getCommands(): String = StringBuilder(commandBuffer.length + 128)
        .append("<PAGE l=\"${AppConfig.pageLanguage}\">")
        .append("<SIZE>$pageWidth,$pageHeight</SIZE>")
        .append("<DIRECTION>$printDirection</DIRECTION>")
        .append(commandBuffer)
        .append("</PAGE>").toString()

    override fun appendBarcode(barcode: String, x: Int, y: Int, barWidth: Int, barHeight: Int) {
        commandBuffer.append("<BC128 x=\"$x\" y=\"$y\" w=\"$barWidth\" h=\"$barHeight\" s= \"2\" r=\"0\" n=\"1\" ct=\"code128\" a=\"left\">$barcode</BC128>")
    }

    override fun appendQr(qrCode: String, x: Int, y: Int) {
        commandBuffer.append("<QRC x=\"$x\" y=\"$y\">${escapeXml(qrCode)}</QRC>")
    }

    override fun appendText(outStream: OutputStream?, x: Int, y: Int, printString: String, textType: Int) {
        drawText(x, y, printString, textType)
    }

    override fun appendDirection(reversePrint: Boolean) {
        // Normal printing stores direction 1 and reversed printing stores 0; getCommands reads the
        // stored value.
        printDirection = if (!reversePrint) 1 else 0
    }

    override fun appendSize(width: Int, height: Int) {
        pageWidth = width
        pageHeight = height
    }

    override fun getPrinterName(): String = cloudPrinterName

    override fun isReady(): Boolean = inited

    override fun isAvailable(): Boolean = inited

    override fun release() {}
}
