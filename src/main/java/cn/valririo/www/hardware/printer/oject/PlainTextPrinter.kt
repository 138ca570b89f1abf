/*
 * Returns the text property as a single line, after binding the printer and a new PrintLayout to
 * the inherited fields.
 */
package cn.valririo.www.hardware.printer.oject

import app.printer.BasePrinter
import app.printer.PrintLayout

class PlainTextPrinter : AbstractPrinter() {
    var text: String = ""


    override fun toPrintStrings(printer: BasePrinter): MutableList<String> {
        this.printer = printer
        printUtil = PrintLayout(printer)

        //打印文字集合
        val printStrList = ArrayList<String>()

        printStrList.add(text)

        return printStrList
    }
}
