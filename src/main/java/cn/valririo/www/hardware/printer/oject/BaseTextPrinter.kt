/*
 * Prints one stored text as a one-element line list: setText must run before toPrintStrings, which
 * binds the printer and a new PrintLayout to the inherited fields and then returns that text.
 */
package cn.valririo.www.hardware.printer.oject

import app.printer.BasePrinter
import app.printer.PrintLayout

/**
 * 功	  能:简单打印一样文字的打印对象
 */
open class BaseTextPrinter : AbstractPrinter() {
    /**
     * Declared lateinit, so calling toPrintStrings before setText throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var text: String

    /**
     * 打印次数
     */
    private var printTimes = 0

    protected fun setPrintTimes(printTimes: Int) {
        this.printTimes = printTimes
    }

    fun setText(text: String) {
        this.text = text
    }

    private fun buildTextList(printer: BasePrinter): ArrayList<String> {
        val r = ArrayList<String>()
        r.addAll(listOf(text))
        return r
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        this.printer = printer
        this.printUtil = PrintLayout(printer)

        //打印文字集合
        val printStrList = ArrayList<String>()

        printStrList.addAll(buildTextList(printer))

        return printStrList
    }

    companion object{
        /**
         * 打印次数
         */
        private var defaultPrintTimes = 1

        /**
         * 打印次数计数器
         */
        private var printCounter = 0

        fun getPrintCounter(): Int {
            return printCounter
        }
    }
}
