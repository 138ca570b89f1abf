/*
 * Builds kitchen ticket print text from templates and turns it into printer lines.
 * buildPrintContent uses a client-loaded template, which turns on advanced mode, or else a default
 * template picked by line width. It then appends a price section, fills the placeholders, and
 * stores the text and a print mode. appendPrintLines inserts item lines into a formatted template,
 * counts items into totalQuantity, and fills receipt and hidden-code fields. It then adds the
 * lines, footer, tail and an optional cut to the caller's list.
 */
package cn.valririo.www.hardware.printer.oject

import app.common.AppSettings
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.SdkTicketItem
import app.display.AppLogger
import java.math.BigDecimal

abstract class BaseTicketPrinter : AbstractPrintJob {

    /**
     * Overwritten on each appendPrintLines call just before fillReceiptTemplate reads it.
     */
    private var totalQuantity: BigDecimal = BigDecimal.ZERO

    constructor() : super()

    constructor(ticket: Ticket, products: List<Product>, index: Long) : super(
        ticket, products, index
    )

    constructor(ticket: Ticket, sdkTicketItems: List<SdkTicketItem>, index: Long, isNetOrder: Boolean) : super(
        ticket, sdkTicketItems, index, isNetOrder
    )

    override fun buildPrintContent(): String {
        AppLogger.log("DDDDDD maxLineLen:$maxLineLen")

        val formatedTemplate = loadClientPrintTemplate(this, 2) { template -> onTemplateLoaded(template) }

        if (!formatedTemplate.isNullOrEmpty()) {
            // 有客户端模版时使用该模版并进入高级模式
            appendTemplate(formatedTemplate)
            isAdvancedMode = true
        } else {
            // 其余情况按 58mm 或 80mm 模版处理
            val template = if (maxLineLen == 32) {
                AppSettings.kitchenPrinterTemplate58
            } else {
                AppSettings.kitchenPrinterTemplate80
            }
            appendTemplate(template)
        }

        // The price section follows the main template in both branches; !! throws if buildTemplate
        // returns null.
        val priceStr = ItemAmountUtil.buildTemplate(printContext())!!
        appendTemplate(priceStr)

        prepareTemplate()

        // 填充参数
        var printStr = fillTemplate(printContext())
        AppLogger.log("FFFFFF printStr = $printStr")

        // Carriage returns are stripped so the stored and returned text breaks lines only on \n.
        printStr = printStr.replace("\r", "")
        setPrintText(printStr)

        // Mode 3 when ticketItems has entries, 0 when it is null or empty.
        setPrintMode(if (ticketItems?.isNotEmpty() == true) 3 else 0)

        return printStr
    }

    protected fun appendPrintLines(
        printStrings: ArrayList<String>,
        formatedTemplate: String,
        itemStrs: String,
        hiddenCode: String?,
        have2Cut: Boolean
    ) {
        var printStr = formatedTemplate
        val productStrList = itemStrs

        printStr = insertItemLines(productStrList, printStr)

        // 称重商品按 1 件计数，排除 uid 为 999912388869479999 的商品
        totalQuantity = if (ticketItems.isNullOrEmpty()) {
            productList()
                .filter { it.sdkProduct.uid != 999912388869479999L }
                .fold(BigDecimal.ZERO) { acc, product ->
                    acc + if (product.sdkProduct.isWeighting) BigDecimal.ONE else product.qty
                }
        } else {
            ticketItems!!
                .filter { it.sdkProduct.uid != 999912388869479999L }
                .fold(BigDecimal.ZERO) { acc, item ->
                    acc + if (item.sdkProduct.isWeighting) BigDecimal.ONE else item.quantity
                }
        }

        printStr = fillReceiptTemplate(this, currentTicket(), totalQuantity, originalAmount, receiptOption, printStr)
        printStr = fillGuiderAndRemark(this, currentTicket(), printStr)

        // 制作暗码需要额外处理
        printStr = if (printStr.contains("#{制作暗码}")) {
            // A null hiddenCode clears the placeholder rather than leaving it printed.
            printStr.replace("#{制作暗码}", hiddenCode ?: "")
        } else {
            printStr
        }

        printStr += "\nGSKDL"

        // Blank lines are dropped. The appended marker line is non-empty, so it is the last entry
        // added and is the one the removal below takes off.
        for (str in printStr.split("\n")) {
            if (str.isNotEmpty()) {
                printStrings.add(str + printer.newlineText)
            }
        }
        // 去掉追加的 GSKDL 行
        printStrings.removeAt(printStrings.size - 1)

        appendFooterLines(printStrings)

        appendTailLines(printStrings)

        // The feed comes before the cut command, and both are added only when have2Cut is true.
        if (have2Cut) {
            appendCutFeed(printStrings, printer)
            printStrings.add(printer.cutText)
        }
    }
}
