/*
 * Prints an ordering QR code for one restaurant table. It builds the order URL and a position
 * label from the table, the status uid and the split name. The lines are: three blank lines, a
 * double-size table heading, a label, a "#QR{url}" line, emphasized tip lines and a print time.
 * The number of copies comes from settings.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import app.common.AppSettings
import app.display.AppLogger
import app.printer.BasePrinter
import app.printer.PrintLayout
import cn.valririo.www.util.QrCodeUrls
import cn.valririo.www.vo.SdkRestaurantTable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Prints an ordering QR code for one table, with the uid of its table status.
 */
class TableOrderQrJob(private val table: SdkRestaurantTable, private val tableStatusUid: Long) : BasePrintJob() {

    /**
     * printer and printUtil are set before any line is built, because emphasizeLines below needs
     * printUtil.
     */
    override fun toPrintStrings(printer: BasePrinter): List<String> {
        this.printer = printer
        printUtil = PrintLayout(printer)

        // The same splitName feeds both the URL and the printed position, so the code and its
        // label match the same table split.
        val splitName = table.splitName
        val orderUrl = QrCodeUrls.buildOrderUrl(table.uid, tableStatusUid, splitName)
        val tablePositionShow = QrCodeUrls.buildTablePositionShow(table.restaurantAreaName, table.name, splitName)
        AppLogger.i("EvvoVelOrderQrCodeJob", "===orderUrl===$orderUrl")

        val result = mutableListOf<String>()
        result.add(printer.newlineText)
        result.add(printer.newlineText)
        result.add(printer.newlineText)
        // Normal size is restored before the newline, so only this heading is printed double size.
        result.add(printer.doubleSizeText + getResourceString(R.string.order_qr_code_table, tablePositionShow) + printer.normalText + printer.newlineText)
        result.add(printer.newlineText)
        result.add("QR點餐")
        result.add(printer.newlineText)
        // The order URL is printed as a line of the form "#QR{url}".
        result.add("#QR{$orderUrl}")
        result.add(printer.newlineText)

        result += printUtil.emphasizeLines(getResourceString(R.string.order_qr_code_tip))
        // The time is taken when the strings are built, as month-day and hours:minutes:seconds in
        // the default locale.
        result.add(getResourceString(R.string.order_qr_code_print_time, SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date())) + printer.newlineText)
        result.add(printer.newlineText)
        return result
    }

    /**
     * Read from AppSettings on every call, so a changed setting applies to the next print.
     */
    override fun getPrintTimes(): Int = AppSettings.orderQrCodePrintTimes
}
