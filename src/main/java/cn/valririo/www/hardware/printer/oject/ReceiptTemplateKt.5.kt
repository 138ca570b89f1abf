package cn.valririo.www.hardware.printer.oject

import app.common.AppSettings
import app.common.RamStatic
import app.config.ApiConfig
import db.PrintDayNoDao
import printer.DayNoGenerator
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.PrintDayNo
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 判断客户信息是否尚未结算。
 */
fun isCustomerInfoNotSettled(customerInfoAlreadySettled: Boolean): Boolean {
    return !customerInfoAlreadySettled
}

/**
 * 标签打印时按打印项设置格式化金额，否则返回默认文本。
 */
private fun formatItemPrice(printJob: BasePrintJob, printStr: String, printItemName: String, price: BigDecimal, defaultStr: String): String {
    return if (printJob is AbstractLabelPrinter && ReceiptTagHelper.isValidTagJson(printStr)) {
        val element = ReceiptTagHelper.findItemInText(printJob, printStr, printItemName)
            ?: return defaultStr
        val priceStr = ReceiptTagHelper.formatPrice(price, element.isHideZero)
        MoneyUtil.formatDisplayPrice(priceStr)
    } else {
        defaultStr
    }
}

/**
 * 处理挂账模板字段。
 */
private fun fillHangDebtText(ticket: Ticket, printStr: String): String {
    val isRefund = isRefundedTicket(ticket)
    val target = resolveTicket(ticket, isRefund)
    // Both the resolved ticket and the original ticket are checked for a special payment.
    val hasSpec = hasSpecialPayment(target) || hasSpecialPayment(ticket)
    val debtAmount = calcDebtPayAmount(target)

    var result = printStr.replace("#{挂账账户名}", if (hasSpec) getCustomerName(target) else "")
    // Refund tickets, and tickets without a special payment, get an empty amount. Negative amounts
    // print as zero.
    result = result.replace("#{已挂账金额}", if (isRefund || !hasSpec) "" else MoneyUtil.formatAmount(debtAmount.coerceAtLeast(BigDecimal.ZERO)))
    return result
}

/**
 * 判断打印任务是否属于挂单付款小票。
 */
private fun isPayInfoJob(printJob: BasePrintJob): Boolean {
    return printJob is PreOrderPrintObject || printJob is SubPrintJob
}

/**
 * 判断是否为中餐挂单的付款信息打印任务。
 */
fun isChineseHangPayPrint(isEvvoVel: Boolean, isHangReceipt: Boolean, isHangPayInfoPrintJob: Boolean): Boolean {
    return isEvvoVel && isHangReceipt && isHangPayInfoPrintJob
}

/**
 * 非高级打印模式下删除指定占位块，高级模式仅移除占位标记。
 */
fun BasePrintJob.stripBlockUnlessAdvanced(originalStr: String?, targetStr: String): String? {
    if (originalStr == null) {
        return null
    }

    if (!isAdvancedMode) {
        val pattern = """
                $targetStr
                
                """.trimIndent()
        // Non-advanced mode first removes the placeholder together with its following line break,
        // so no blank line is left behind. Any remaining bare occurrence is then removed on its
        // own.
        return originalStr.replace(pattern, "").replace(targetStr, "")
    }

    return originalStr.replace(targetStr, "")
}

/**
 * 高级打印模式下把校验标记替换为是否通过的结果。
 */
fun BasePrintJob.replaceCheckMark(originalStr: String?, targetStr: String, replaceStr: String): String? {
    if (originalStr == null) {
        return null
    }

    if (!isAdvancedMode) {
        return originalStr
    }

    // Any non-blank replacement marks the check as PASSED. A blank one leaves the check mark
    // empty.
    val checkStr = if (replaceStr.isNotBlank()) "-check<PASSED>" else "-check<>"
    return originalStr.replace("-check<$targetStr>", checkStr)
}

/**
 * 用替换文本替换占位符；非高级模式下先替换整块占位内容。
 */
fun BasePrintJob.replaceBlock(originalStr: String?, targetStr: String, replaceStr: String?): String? {
    if (originalStr == null) {
        return null
    }

    var result: String = originalStr
    if (!isAdvancedMode) {
        val pattern = """
                $targetStr
                
                """.trimIndent()
        // replaceStr must not be null, or the `!!` throws. In non-advanced mode the replacement
        // also takes the place of the placeholder's line break.
        result = result.replace(pattern, replaceStr!!)
    }

    return result.replace(targetStr, replaceStr!!)
}

/**
 * 填充商品制作暗码占位符。
 */
fun fillCipherCode(printStr: String, sdkProduct: SdkProduct, tags: List<SdkProductAttribute>?): String {
    // Null tags give an empty string, even when the placeholder is present.
    if (tags == null) {
        return ""
    }

    return if (printStr.contains("#{制作暗码}")) {
        getProductCipherNames(sdkProduct, tags)
    } else {
        ""
    }
}

/**
 * 替换溯源二维码占位符。
 */
fun fillTraceQrCode(printStr: String, traceSourceUrl: String): String {
    return printStr
        .replace("#{溯源二维码}", traceSourceUrl)
        .replace("#{溯源码二维码}", traceSourceUrl)
}

/**
 * 按用户和商品条码生成溯源地址并填入溯源二维码占位符。
 */
fun fillTraceSourceQrCode(printStr: String, sdkProduct: SdkProduct): String {
    if (!printStr.contains("#{溯源二维码}") && !printStr.contains("#{溯源码二维码}")) {
        return printStr
    }

    // Without a login account, an empty user id is placed into the address.
    val userId = AppSettings.loginAccount?.userId?.toString() ?: ""
    val traceSourceUrl = ApiConfig.URL_TRACE_TO_SOURCE
        .replace("#{userId}", userId)
        .replace("#{barcode}", sdkProduct.barcode ?: "")
    return fillTraceQrCode(printStr, traceSourceUrl)
}

/**
 * 按模板类型和纸宽查找客户端打印模板，返回模板 JSON。
 */
fun BasePrintJob.getClientPrintTemplateJson(
    templateType: Int,
    initClientPrintTemplateMetaData: ((String) -> Unit)? = null
): String? {
    // 32 列为 0，64 列为 2，其余为 1
    val templateSize = when (maxLineLen) {
        32 -> 0
        64 -> 2
        else -> 1
    }
    // The first template matching both type and size wins. Metadata is passed to the callback
    // before the other data is initialised. If nothing matches, null is returned.
    if (ListUtils.isNotEmpty(RamStatic.clientPrintTemplates)) {
        for (printTemplate in RamStatic.clientPrintTemplates) {
            if (printTemplate.templateType == templateType && printTemplate.templateSize == templateSize) {
                val jsonData = printTemplate.jsonData
                initClientPrintTemplateMetaData?.invoke(printTemplate.metaData)
                initClientPrintTemplateOtherData(printTemplate)
                return jsonData
            }
        }
    }
    return null
}

/**
 * 取小票的当日流水号；没有记录时生成新的流水号并保存。
 */
fun getDayNo(ticket: Ticket): String {
    val hangOrderTempUids = ticket.hangOrderTempUids
    // Hang orders reuse the day number already stored for any of their temp uids. Only the first
    // record found is used.
    if (!hangOrderTempUids.isNullOrEmpty()) {
        val list = PrintDayNoDao.instance.queryByHangOrderTempUids(hangOrderTempUids)
        if (list.isNotEmpty()) {
            return list[0].dayNo.toString()
        }
    }

    val printDayNo = PrintDayNo()
    val sdkTicket = ticket.sdkTicket
    if (sdkTicket != null) {
        printDayNo.ticketUid = sdkTicket.uid
        printDayNo.webOrderNo = sdkTicket.webOrderNo
    }
    printDayNo.hangReceiptUid = ticket.sellTicketUid
    val dao = PrintDayNoDao.instance
    val list = dao.queryDayNo(printDayNo)
    return if (list.isNotEmpty()) {
        list[0].dayNo.toString()
    } else {
        // A new number is generated and saved only when no stored record matches, so printing the
        // same ticket again returns the same number.
        val dayNo = DayNoGenerator.nextDayNo()
        printDayNo.dayNo = dayNo
        dao.insert(printDayNo)
        dayNo.toString()
    }
}

/**
 * 商品金额换算为分，非正时为 0。
 */
private fun priceInCents(product: Product, isWeighting: Boolean): String {
    var total = product.modifiedTotalAmount
    if (total == null || total.compareTo(BigDecimal.ZERO) <= 0) {
        // Falls back to the sell price, multiplied by quantity only for weighed goods. For
        // example, 12.5 × 0.8 = 10.00, which gives "1000" cents.
        total = product.sdkProduct.sellPrice ?: BigDecimal.ZERO
        if (isWeighting) {
            total = total.multiply(product.qty ?: BigDecimal.ZERO)
        }
    }
    // 转换为分并四舍五入
    val cents = total.multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)
    return if (cents.compareTo(BigDecimal.ZERO) <= 0) "0" else cents.toPlainString()
}

/**
 * 商品数量取整后格式化。
 */
private fun formatQuantity(product: Product): String {
    val qty = (product.qty ?: BigDecimal.ZERO)
        .setScale(0, RoundingMode.HALF_UP)
        .longValue()
        .coerceAtLeast(0)
    return formatZeroPadded5(qty)
}

/**
 * 计算商品单价：有促销折扣时按折扣价，否则按改价总额除以数量。
 */
private fun calcUnitPrice(product: Product, qty: BigDecimal?): BigDecimal? {
    val lineTotal = product.modifiedTotalAmount
    // No unit price is returned when the adjusted line total is missing or not positive, even if a
    // promotion applies.
    if (lineTotal == null || lineTotal.compareTo(BigDecimal.ZERO) <= 0) {
        return null
    }

    val sellPrice = product.sdkProduct.sellPrice ?: return null
    val promotionDiscount = product.promotionDiscount
    val unitPrice = if (promotionDiscount != null && promotionDiscount.compareTo(BigDecimal.ZERO) > 0) {
        // The promotion discount is on a scale of ten. For example, a sell price of 25 with a
        // discount of 8 gives 25 × 8 / 10 = 20.00.
        sellPrice.multiply(promotionDiscount).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP)
    } else {
        // A missing or non-positive quantity divides by 1, so the unit price equals the line
        // total.
        val divisor = if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
            BigDecimal.ONE
        } else {
            qty
        }
        lineTotal.divide(divisor, 2, RoundingMode.HALF_UP)
    }
    return unitPrice
}

/**
 * 找出欠款支付项，优先带挂账名称，其次正金额，再次已用额度。
 */
private fun findDebtPayment(ticket: Ticket): SdkTicketPayment? {
    val payments = validPayments(ticket)
    if (payments.isEmpty()) {
        return null
    }
    // Payments are picked by priority. If none match, the first payment is returned, so the result
    // is non-null whenever any valid payment exists.
    return payments.firstOrNull { !it.paymentContent?.creditPaymentContent?.creditConsumerName.isNullOrEmpty() }
        ?: payments.firstOrNull { (it.amount ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0 }
        ?: payments.firstOrNull { (it.paymentContent?.creditPaymentContent?.usedAmount ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0 }
        ?: payments.first()
}

/**
 * 计算挂账已用金额加本次挂账金额。
 */
private fun calcDebtPayAmount(ticket: Ticket): BigDecimal {
    val pay = findDebtPayment(ticket)
    if (pay != null) {
        val amount = pay.amount ?: BigDecimal.ZERO
        // For example, 30 already used plus 20 now gives 50.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            val usedAmount = pay.paymentContent?.creditPaymentContent?.usedAmount ?: BigDecimal.ZERO
            return usedAmount.add(amount)
        }
    }

    val debtSum = sumDebtAmount(ticket)
    val arrears = getArrearsAmount(ticket)
    // Without special payments the arrears are used, clamped at zero. Otherwise the arrears and
    // the special-payment sum are added.
    return if (debtSum.compareTo(BigDecimal.ZERO) <= 0) {
        if (arrears.compareTo(BigDecimal.ZERO) > 0) arrears else BigDecimal.ZERO
    } else {
        arrears.add(debtSum)
    }
}

/**
 * 按支付项求挂账部分金额。
 */
private fun sumDebtAmount(ticket: Ticket): BigDecimal {
    val payments = ticket.sdkTicketpayments
    if (payments.isNullOrEmpty()) {
        return BigDecimal.ZERO
    }
    return payments.fold(BigDecimal.ZERO) { acc, p ->
        if (isSpecialPayMethod(p)) acc.add(p.amount ?: BigDecimal.ZERO) else acc
    }
}
