/*
 * Renders an enterprise product request or return ticket as printable lines by filling a
 * client-side text template with the ticket's header fields and one block per item.
 * `toPrintStrings` is the entry point and must run first: it stores the printer, loads the
 * template, swaps bracket markers for printer-specific codes and parses the template. It then
 * calls `renderLines`, which builds the item text through `appendItem`, substitutes the header
 * placeholders and splits the result into lines. `printMode` 1 selects the second template and
 * also fills the return-specific placeholders.
 */
package cn.valririo.www.hardware.printer.oject

import app.printer.BasePrinter
import app.printer.PrintLayout
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.EnterpriseProductRequestTicketPrint
import cn.valririo.www.vo.EnterpriseProductRequestTicketPrintItem
import app.display.AppLogger

class EnterpriseRequestPrinter(
    private val ticketPrint: EnterpriseProductRequestTicketPrint,
    private val printMode: Int = 0,
) : AbstractPrinter() {

    /**
     * Null until `loadTemplate` finds a non-empty template; it then holds the processed template,
     * and after `renderLines` it holds the fully filled text.
     */
    private var templateText: String? = null

    private fun loadTemplate() {
        // Any nonzero `printMode` selects the second template, but only a value of exactly 1 fills
        // the return placeholders later.
        val clientPrintTemplate = getClientPrintTemplateJson(if (printMode == 0) 9 else 10)
        // On a null or empty template nothing is set, so `templateText` stays null and
        // `toPrintStrings` returns an empty list.
        if (!clientPrintTemplate.isNullOrEmpty()) {
            appendTemplate(clientPrintTemplate)
            // The `!!` throws if `formatTemplate` yields null for the accumulated template source.
            val clientPrintItemTemplate = ItemAmountUtil.formatTemplate(templateSource)!!
            appendTemplate(clientPrintItemTemplate)
            templateText = templateSource
            isAdvancedMode = true
        }
    }

    private fun renderLines(): ArrayList<String> {
        val finalResult = ArrayList<String>(64)
        val itemStrBuffs = StringBuilder(768)
        for (product in ticketPrint.items) {
            appendItem(itemStrBuffs, product)
        }
        var printStr = itemStrBuffs.toString()
        // Uses `templateText!!`, so this must only run after `toPrintStrings` has confirmed a
        // template was loaded.
        printStr = fillItemArea(printStr, templateText!!)
        printStr = printStr.replace("#{客户名称}", nullToEmpty(ticketPrint.enterpriseName))
        printStr = printStr.replace("#{业务员}", nullToEmpty(ticketPrint.guiderName))
        printStr = printStr.replace("#{工号}", nullToEmpty(ticketPrint.jobNumber))
        // Keeps only the text before the first space, so a value like "A B" prints as "A".
        printStr = printStr.replace("#{开单日期}", nullToEmpty(ticketPrint.orderDate?.substringBefore(" ")))
        printStr = printStr.replace("#{销售量}", nullToEmpty(ticketPrint.quantity))
        printStr = printStr.replace("#{内部备注}", nullToEmpty(ticketPrint.innerRemarks))
        printStr = printStr.replace("#{单据备注}", nullToEmpty(ticketPrint.remark))
        printStr = printStr.replace("#{销售额}", nullToEmpty(ticketPrint.originalTotalAmount))
        printStr = printStr.replace("#{折后金额}", nullToEmpty(ticketPrint.productAmount))
        printStr = printStr.replace("#{优惠折扣}", nullToEmpty(ticketPrint.orderDiscount))
        printStr = printStr.replace("#{本单金额}", nullToEmpty(ticketPrint.totalAmount))
        printStr = printStr.replace("#{优惠金额}", nullToEmpty(ticketPrint.orderDiscountAmount))
        printStr = printStr.replace("#{预收金额}", nullToEmpty(ticketPrint.paymentAmount))
        printStr = printStr.replace("#{账户总欠款}", nullToEmpty(ticketPrint.enterpriseAmountInArrear))
        printStr = printStr.replace("#{账户余额}", nullToEmpty(ticketPrint.enterpriseBalance))
        printStr = printStr.replace("#{挂账额度}", nullToEmpty(ticketPrint.enterpriseCreditLimit))
        printStr = printStr.replace("#{送达时间}", nullToEmpty(ticketPrint.deliveryTime))
        printStr = printStr.replace("#{收货人}", nullToEmpty(ticketPrint.consigneeName))
        printStr = printStr.replace("#{收货人}", nullToEmpty(ticketPrint.consigneeName))
        printStr = printStr.replace("#{客户电话}", nullToEmpty(ticketPrint.consigneeTel))
        printStr = printStr.replace("#{客户地址}", nullToEmpty(ticketPrint.consigneeAddress))
        printStr = printStr.replace("#{店名}", nullToEmpty(ticketPrint.storeName))
        printStr = printStr.replace("#{制单时间}", nullToEmpty(ticketPrint.createdDatetime))
        printStr = printStr.replace("#{打印时间}", nullToEmpty(ticketPrint.printTime))
        // The common replacements run first, so mode 1 only adds its own placeholders; the
        // order-number placeholder gets the source order number here but the ticket's own number
        // otherwise.
        if (printMode == 1) {
            printStr = printStr.replace("#{销售订单号}", nullToEmpty(ticketPrint.sourceOrderNumber))
            printStr = printStr.replace("#{退货申请单号}", nullToEmpty(ticketPrint.orderNumber))
            printStr = printStr.replace("#{已退金额}", nullToEmpty(ticketPrint.refundAmount))
            printStr = printStr.replace("#{转存金额}", nullToEmpty(ticketPrint.rechargeAmount))
            printStr = printStr.replace("#{退货量}", nullToEmpty(ticketPrint.quantity))
            printStr = printStr.replace("#{退货金额}", nullToEmpty(ticketPrint.totalAmount))
            printStr = printStr.replace("#{退货人}", nullToEmpty(ticketPrint.consigneeName))
        } else {
            printStr = printStr.replace("#{销售订单号}", nullToEmpty(ticketPrint.orderNumber))
        }
        // 追加结束标记，拆分后最后一行会被移除
        printStr = "${printStr}GSKDL"
        // Overwrites the template with the filled text, so the original placeholders are gone from
        // this field afterwards.
        templateText = printStr
        for (str in printStr.split(Regex("\\n")).dropLastWhile { it.isEmpty() }) {
            finalResult.add("$str${printer.newlineText}")
        }
        finalResult.removeAt(finalResult.size - 1)
        return finalResult
    }

    private fun appendItem(itemStrBuffs: StringBuilder, product: EnterpriseProductRequestTicketPrintItem) {
        // Each item starts from a fresh copy of the item template, and all occurrences of every
        // placeholder are replaced.
        var itemStr = getItemTemplate()
        itemStr = itemStr.replace("#{品项}", nullToEmpty(product.productName))
        itemStr = itemStr.replace("#{单位}", nullToEmpty(product.unitName))
        itemStr = itemStr.replace("#{销售量}", ItemAmountUtil.formatQuantity(product.quantity))
        itemStr = itemStr.replace("#{折扣}", nullToEmpty(product.discount))
        itemStr = itemStr.replace("#{折后单价}", ItemAmountUtil.formatPrice(product.price))
        itemStr = itemStr.replace("#{折后金额}", ItemAmountUtil.formatPrice(product.amount))
        itemStr = itemStr.replace("#{条码}", nullToEmpty(product.barcode))
        itemStr = itemStr.replace("#{品牌}", nullToEmpty(product.brandName))
        itemStr = itemStr.replace("#{分类}", nullToEmpty(product.categoryName))
        itemStr = itemStr.replace("#{配货仓}", nullToEmpty(product.warehouser))
        itemStr = itemStr.replace("#{优惠折扣}", nullToEmpty(product.discountAfterOrderDiscount))
        itemStr = itemStr.replace("#{优惠后单价}", ItemAmountUtil.formatPrice(product.sellPriceAfterOrderDiscount))
        itemStr = itemStr.replace("#{优惠后金额}", ItemAmountUtil.formatPrice(product.amountAfterOrderDiscount))
        itemStr = itemStr.replace("#{规格}", nullToEmpty(product.attribute6))
        // This placeholder is always blanked because the item has no matching field.
        itemStr = itemStr.replace("#{口味}", "")
        itemStr = itemStr.replace("#{零售价}", nullToEmpty(product.retailPrice))
        itemStr = itemStr.replace("#{批发价}", nullToEmpty(product.wholesalePrice))

        if (printMode == 1) {
            itemStr = itemStr.replace("#{退货仓}", nullToEmpty(product.warehouser))
            itemStr = itemStr.replace("#{退货量}", ItemAmountUtil.formatQuantity(product.quantity))
            itemStr = itemStr.replace("#{退货价}", ItemAmountUtil.formatPrice(product.price))
            itemStr = itemStr.replace("#{退货金额}", ItemAmountUtil.formatPrice(product.amount))
        }
        // Each item block ends with the printer's newline, so consecutive items start on separate
        // lines in the item area.
        itemStrBuffs.append("$itemStr${printer.newlineText}")
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // `printer` must be set before rendering because `appendItem` and `renderLines` read
        // `printer.newlineText`.
        this.printer = printer
        this.printUtil = PrintLayout(printer)
        val allStr = ArrayList<String>()
        loadTemplate()
        if (templateText == null) {
            return allStr
        }
        AppLogger.log("FFFFFF template = $templateSource")
        // Bracket and percent markers are mapped to this printer's codes before parsing, so one
        // template can serve different printers.
        templateText = templateText!!.replace("[[", printer.bracketStart)
        templateText = templateText!!.replace("]]", printer.bracketEnd)
        templateText = templateText!!.replace("[%", printer.percentStart)
        templateText = templateText!!.replace("%]", printer.percentEnd)
        // Carriage returns are removed so that splitting on "\n" leaves no stray "\r" at line
        // ends.
        templateText = templateText!!.replace("\r", "")
        AppLogger.log("FFFFFF printStr = $templateText")
        if (templateText != null) {
            // The buffer is cleared before parsing so that output from an earlier call does not
            // carry over.
            resetBuffer()
            parseTemplate(templateText!!)
            allStr.addAll(renderLines())
        }
        return allStr
    }

    /**
     * Any non-null value is printed through `toString()`, and null becomes an empty string.
     */
    private fun nullToEmpty(originalStr: Any?) = originalStr?.toString() ?: ""

}
