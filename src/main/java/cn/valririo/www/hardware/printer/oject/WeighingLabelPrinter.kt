/*
 * Builds a weighing label for one process-order product. Its lines are the name, a blank line, the
 * latest output weight with unit, today's date, the current time, the logged-in cashier and the
 * output count. Each line except the blank one is wrapped by wrapText, and the list ends with
 * "finish".
 */
package cn.valririo.www.hardware.printer.oject

import app.common.RamStatic
import app.printer.BasePrinter
import app.printer.PrintLayout
import cn.valririo.www.mo.kdsV2Process.ProcessOrderProductDTO
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.MoneyUtil
import java.math.BigDecimal

/**
 * 称重标签打印对象
 */
class WeighingLabelPrinter(
    private val processOrderProduct: ProcessOrderProductDTO,
    private val outputWeights: List<BigDecimal>,
) : AbstractLabelPrinter() {

    /**
     * Encloses a line as [%text%], so "abc" becomes "[%abc%]".
     */
    private fun wrapText(printStr: String): String {
        return "[%$printStr%]"
    }
    @Synchronized
    override fun toPrintStrings(printer: BasePrinter): ArrayList<String> {
        this.printer = printer
        this.printUtil = PrintLayout(printer)

        //生成打印所需要的字符数组
        val printStrList = ArrayList<String>()

        //商品名称
        val name = processOrderProduct.productName
        // outputWeights must not be empty: its last element is the printed weight and its size is
        // the output count, so weights [1.2, 1.5] print 1.5 and 2.
        printStrList.add(wrapText(name))

        //空行
        val r = printer.newlineText
        printStrList.add(r)

        //重量
        printStrList.add(wrapText("产出重量：" + MoneyUtil.dcm2String(outputWeights[outputWeights.size - 1]) + processOrderProduct.productUnitName))

        //生产日期
        printStrList.add(wrapText("生产日期：" + DateUtils2.getTodayDate()))

        //生产时间
        printStrList.add(wrapText("生产时间：" + DateUtils2.getNowTime()))

        //称重人
        printStrList.add(wrapText("称重人：" + RamStatic.cashierData.loginCashier.name))

        //产出次数
        printStrList.add(wrapText("产出次数：" + outputWeights.size))

        printStrList.add("finish")
        return printStrList
    }

}
