/*
 * Builds an order label as prefixed lines for order type, card number and dish name. A flavor line
 * is added only when showFlavor is set, and the list ends with a literal "finish" entry.
 */
package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import app.printer.BasePrinter
import app.printer.PrintLayout

/**
 * 订单信息标签
 */
class OrderInfoPrinter : AbstractLabelPrinter() {
    //是否显示口味
    var showFlavor = false
    var orderType: String? = null
    var cardNumber: String? = null
    var dishName: String? = null
    var flavor: String? = null

    /**
     * Synchronized on this instance, since the call overwrites the printer and printUtil fields.
     * Null properties print as empty text.
     */
    @Synchronized
    override fun toPrintStrings(printer: BasePrinter): ArrayList<String> {
        this.printer = printer
        this.printUtil = PrintLayout(printer)

        //打印文字集合
        val printStrList= ArrayList<String>()

        printStrList.add("订单类型："+(orderType?:""))

        printStrList.add("牌号："+(cardNumber?:""))
        printStrList.add("菜品名称：")

        printStrList.add((dishName?:""))

        if(showFlavor){
            printStrList.add("口味："+(if (TextUtils.isEmpty(flavor)) "" else flavor!!))
        }

        printStrList.add("finish")
        return printStrList
    }

    override fun getNarrowWidth(): Int {
        return 30
    }

    override fun getWideWidth(): Int {
        return 40
    }

}
