/*
 * Builds XML-style page markup for a cloud label printer. The append methods add TEXT, QRC and
 * BARC elements to commandBuffer, with coordinates divided by 8. appendSize and appendDirection
 * set the page attributes. getCommands wraps the buffer in PAGE and LABEL elements using the
 * current size, direction and label id. printJob resets labelId to 1 before handing off to the
 * base class.
 */
package app.printer

import android.text.TextUtils
import app.display.AppState
import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.mo.SdkCloudPrinter
import java.io.OutputStream

class XmlLabelPrinter(cloudPrinter: SdkCloudPrinter) : AbstractCloudLabelPrinter(cloudPrinter) {

    /**
     * These defaults apply until appendSize or appendDirection is called.
     */
    private var labelId = 1
    private var pageWidth = 40
    private var pageLength = 30
    private var printDirection = 1

    override fun appendDirection(reversePrint: Boolean) {
        // A reversed print is written as d="0", a normal one as d="1".
        printDirection = if (reversePrint) 0 else 1
    }

    override fun appendSize(width: Int, height: Int) {
        pageWidth = width
        pageLength = height
    }

    override fun appendText(
        outStream: OutputStream?,
        x: Int,
        y: Int,
        printString: String,
        textType: Int
    ) {
        appendTextElement(x, y, printString, textType)
    }

    private fun appendTextElement(x: Int, y: Int, printString: String?, textType: Int) {
        // A null or empty string adds nothing to the buffer.
        if (!TextUtils.isEmpty(printString)) {
            AppState.logger.debug("chl", "TTTTT string = $printString ==x =$x === y =$y")
            // xw / yh are the horizontal and vertical magnification factors
            var xw = 1
            var yh = 1
            // Type 1 doubles the height, 2 doubles both, and 3 doubles the width. Any other value
            // stays at 1 × 1.
            when (textType) {
                1 -> yh = 2
                2 -> {
                    xw = 2
                    yh = 2
                }
                3 -> xw = 2
            }
            // Integer division drops the remainder, so x = 100 becomes 12. htmlEncode escapes
            // characters such as &, < and > in the text so they cannot break the markup.
            commandBuffer.append("<TEXT x=\"${x / 8}\" y=\"${y / 8}\" xw=\"$xw\" yh=\"$yh\" f=\"7\" r=\"0\">${TextUtils.htmlEncode(printString)}</TEXT>")
        }
    }

    override fun appendQr(qrCode: String, x: Int, y: Int) {
        commandBuffer.append("<QRC x=\"${x / 8}\" y=\"${y / 8}\">${TextUtils.htmlEncode(qrCode)}</QRC>")
    }

    override fun appendBarcode(barcode: String, x: Int, y: Int, barWidth: Int, barHeight: Int) {
        commandBuffer.append("<BARC x=\"${x / 8}\" y=\"${y / 8}\" w=\"$barWidth\" h=\"$barHeight\" s= \"2\" r=\"0\" n=\"1\" ct=\"code128\" a=\"left\">$barcode</BARC>")
    }

    override fun isInited(): Boolean = inited

    override fun getCommands(): String {
        // The starting capacity leaves 128 extra characters for the wrapping tags. commandBuffer
        // itself is only read here, not cleared.
        return StringBuilder(commandBuffer.length + 128)
            .append("<PAGE w=\"$pageWidth\" l=\"$pageLength\">")
            .append("<LABEL id=\"$labelId\" d=\"$printDirection\">")
            .append(commandBuffer)
            .append("</LABEL>")
            .append("</PAGE>")
            .toString()
    }

    override fun printJob(printJob: BasePrintJob): Boolean {
        labelId = 1
        return super.printJob(printJob)
    }

    override fun isAvailable(): Boolean = inited

    override fun getPrinterName(): String = cloudPrinterName

    override fun release() {
    }
}
