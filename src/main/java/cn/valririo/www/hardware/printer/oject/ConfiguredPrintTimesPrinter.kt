package cn.valririo.www.hardware.printer.oject

import app.common.AppSettings
import app.printer.BasePrinter

/**
 * 打印次数取自打印配置
 */
class ConfiguredPrintTimesPrinter(

) : BaseTextPrinter() {
    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // Passes the shared counter into printTimes before the text is built.
        setPrintTimes(BaseTextPrinter.getPrintCounter())
        return super.toPrintStrings(printer)


    }

    /**
     * The print-times setting is read on every call, so config changes apply to later prints.
     */
    override fun getPrintTimes(): Int {
        return AppSettings.printTimes
    }
}
