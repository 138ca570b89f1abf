package cn.valririo.www.hardware.printer.oject

import app.common.AppSettings
import app.common.RamStatic
import app.printer.PrintLayout
import app.selling.RestaurantTableHelper
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketPayment
import app.display.AppLogger
import org.json.JSONObject
import security.PayloadSigner
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import cn.valririo.www.android_phone_pos.valririo.R

fun joinTableNames(tables: List<SdkRestaurantTable>?, defaultStr: String): String {
    // A null or empty list returns defaultStr.
    if (!ListUtils.isNotEmpty(tables)) {
        return defaultStr
    }
    return RestaurantTableHelper.formatTableNames(tables, defaultStr)
}

fun sumPrepareCouponSaving(list: List<UsePrepareCoupon>?): BigDecimal {
    val target = BigDecimal.ZERO
    if (list == null || list.isEmpty()) {
        return target
    }
    val couponDiscountType = AppSettings.prepareCouponDiscountType
    // Type 1 measures savings against totalAmount and type 2 against originalPrice. Any other type
    // yields zero. Differences are not clamped, so a coupon bought above its reference lowers the
    // sum.
    if (couponDiscountType == 1) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.totalAmount.subtract(prepareCoupon.actualBuyPrice)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    } else if (couponDiscountType == 2) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.originalPrice.subtract(prepareCoupon.actualBuyPrice)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    }
    return target
}

fun sumPrepareCouponSavingV2(list: List<UsePrepareCouponV2>?): BigDecimal {
    val target = BigDecimal.ZERO
    if (list == null || list.isEmpty()) {
        return target
    }
    val couponDiscountType = AppSettings.prepareCouponDiscountType
    // Same rule as the V1 sum: type 1 uses couponUseAmount, type 2 uses couponSellPrice, and both
    // subtract bookAmount.
    if (couponDiscountType == 1) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.couponUseAmount.subtract(prepareCoupon.bookAmount)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    } else if (couponDiscountType == 2) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.couponSellPrice.subtract(prepareCoupon.bookAmount)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    }
    return target
}

/**
 * 替换导购员和订单备注
 */
fun BasePrintJob.fillGuiderAndRemark(ticket: Ticket, printStr: String): String {
    var str = printStr

    val sdkGuider = ticket.sdkGuider
    AppLogger.log("sdkGuider = $sdkGuider")
    // A uid of 0 counts as no guider, the same as null.
    if (sdkGuider == null || sdkGuider.uid == 0L) {
        str = str.replace("#{导购员编号}", getResourceString(R.string.guider_null))
        str = str.replace("#{导购员}", getResourceString(R.string.null_str))
    } else {
        str = str.replace("#{导购员}", sdkGuider.name + "/" + sdkGuider.jobNumber)
        str = str.replace("#{导购员编号}", sdkGuider.jobNumber)
    }

    val remark = ticket.remark
    if (remark != null && remark != "") {
        // Newlines are removed so the remark fills only the placeholder's line.
        val filterStr = remark.replace("\n", "")
        // In advanced mode the label prefix is left out.
        str = str.replace("#{备注}", "${if (isAdvancedMode) "" else getResourceString(R.string.mark_str)}${filterStr}")
        str = str.replace("#{备注}\n", """
                ${if (!isAdvancedMode) getResourceString(R.string.mark_str) else ""}${filterStr}
                
                """.trimIndent())
    } else {
        // An empty or null remark removes the placeholder instead of printing an empty label.
        str = stripBlockUnlessAdvanced(str, "#{备注}")!!
    }

    return str
}

/**
 * 祝福语
 */
fun fillGreetings(ticket: Ticket, printStr: String): String {
    var str = printStr
    if (str.contains("#{祝福语}")) {
        // A null greeting clears the placeholder.
        str = str.replace("#{祝福语}", ticket.greetings ?: "")
    }
    return str
}

/**
 * 获取剩余优惠券字符串
 */
private fun BasePrintJob.buildRemainCouponText(remainCoupons: List<CustomerPromotionCoupon>): String {
    // LinkedHashMap keeps first-seen order. The name comes from the first coupon of each uid.
    // Example: A, A, B prints "A x 2" then "B x 1".
    val couponCountMap = LinkedHashMap<Long, Int>()
    val couponNameMap = LinkedHashMap<Long, String?>()
    for (coupon in remainCoupons) {
        val promotionName = coupon.promotionCoupon?.name
        // Coupons without a name are not counted at all.
        if (promotionName.isNullOrEmpty()) continue
        val promotionCouponUid = coupon.promotionCouponUid
        if (!couponNameMap.containsKey(promotionCouponUid)) {
            couponNameMap[promotionCouponUid] = promotionName
        }
        couponCountMap[promotionCouponUid] = (couponCountMap[promotionCouponUid] ?: 0) + 1
    }

    // With no named coupons, the header is omitted too.
    if (couponCountMap.isEmpty()) return ""

    val builder = StringBuilder()
    builder.append("* 会员剩余优惠券信息：").append(printer.LF)
    for ((id, count) in couponCountMap) {
        builder.append(couponNameMap[id]).append(" x ").append(count).append(printer.LF)
    }
    return builder.toString().removeSuffix(printer.LF)
}

/**
 * 口味/分离
 */
private fun BasePrintJob.fillTagPlaceholders(printStr: String?, tags: List<SdkProductAttribute>): String {
    val tasteWords = RamStatic.joinAttributeNamesWithFlag(tags, false).toString()
    var str = printStr!!.replace("#{口味}", tasteWords)

    if (str.contains("#{口味-分离}")) {
        val content = RamStatic.buildAttributeText(tags, true, "\n", false).toString()
        if (content.isNotEmpty()) {
            val blockExpr = PrintLayout.findBlockType(str, "#{口味-分离}")
            // The text-widget layout takes the raw multi-line content. Other layouts format each
            // line through the block expression.
            if (this is PrintJobBase && ReceiptTagHelper.isShowTextWidget(str)) {
                val placeholder = PrintLayout.wrapBlock(blockExpr, "#{口味-分离}")
                str = str.replace(placeholder, content)
            } else {
                val allLines = content.split("\n".toRegex())
                // 清除内容末尾的空行
                val lastRealLine = allLines.indexOfLast { it.isNotEmpty() }
                // Trailing empty lines are dropped. If every line is empty, nothing is inserted.
                val resultLines =
                    if (allLines.isNotEmpty() && lastRealLine >= 0)
                        allLines.slice(0..lastRealLine)
                    else
                        listOf<String>()
                val builder = StringBuilder(resultLines.size * (maxLineLen + 1) * 2)
                for ((i, line) in resultLines.withIndex()) {
                    builder.append(printUtil.formatBlock(blockExpr, line))
                    // Newlines go between lines only, so the template's own line break after the
                    // placeholder isn't doubled.
                    if (i != resultLines.size - 1) builder.append("\n")
                }
                val placeholder = PrintLayout.wrapBlock(blockExpr, "#{口味-分离}")
                str = str.replace(placeholder, builder.toString())
            }
        } else {
            // The "\n" form goes first so the whole template line disappears. Reversing the order
            // would leave a blank line.
            str = str.replace("#{口味-分离}\n", "")
            str = str.replace("#{口味-分离}", "")
        }
    }
    return str
}

/**
 * 构建带签名的商品二维码内容，各字段以 | 分隔。
 */
private fun buildSignedPayload(product: Product): String {
    val isWeighting = product.sdkProduct.isWeighting
    val tag = (if (isWeighting) "W" else "S")
    val barcode = getBarcodeText(product, isWeighting)
    val amount = priceInCents(product, isWeighting)
    // The timestamp is the moment the code is built, not the ticket time, so two calls for the
    // same product give different content and signatures.
    val tradeTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())

    val parts = ArrayList<String>(8)
    parts.add("DQ1")
    parts.add("T=$tag")
    parts.add("B=$barcode")
    parts.add("A=$amount")
    parts.add("TS=$tradeTime")
    // Each payload carries exactly one of W (weighed) or Q (counted), chosen by the same flag as
    // T.
    if (isWeighting) {
        parts.add("W=" + getQtyText(product))
    } else {
        parts.add("Q=" + formatQuantity(product))
    }
    val base = parts.joinToString("|")
    // The signature covers only the fields joined so far, so whoever checks it must strip the
    // trailing "|SIG=..." before verifying. Example:
    // "DQ1|T=S|B=123|A=250|TS=20240101120000|Q=2|SIG=xxxx".
    return "$base|SIG=" + computeSignature(base)
}

private fun computeSignature(payloadWithoutSig: String): String {
    // Input is the payload without the SIG field.
    val signature = PayloadSigner.sign(payloadWithoutSig)
    // 签名为空时返回5个0
    return if (signature.isEmpty()) "00000" else signature
}

/**
 * 判断订单是否包含支付方式代码为 -600/-700/-701 的支付。
 */
private fun Ticket.hasSpecialPayment(): Boolean {
    val payments = sdkTicketpayments
    if (payments.isNullOrEmpty()) {
        return false
    }
    for (payment in payments) {
        if (payment.isSpecialPayMethod()) {
            return true
        }
    }
    return false
}

/**
 * 商品二维码内容
 */
fun buildProductQrCode(product: Product): String {
    return buildSignedPayload(product)
}

/**
 * 判断字段值中是否包含特价二维码占位符。
 */
fun containsSpecialQrField(fieldValues: Iterable<String>): Boolean {
    for (value in fieldValues) {
        // Only an exact match after trimming counts. The placeholder embedded in other text does
        // not.
        if (value.trim() == "#{特价二维码}") {
            return true
        }
    }
    return false
}

private fun SdkTicketPayment.isSpecialPayMethod(): Boolean {
    return payMethodCode == -600 || payMethodCode == -700 || payMethodCode == -701
}

/**
 * 需要扣除已付金额时，返回扣除后的应收金额，最小为0。
 */
fun getShouldReceiveMoney(discountAmount: BigDecimal, paidAmount: BigDecimal, subtractPaidAmount: Boolean): BigDecimal {
    var shouldReceiveMoney = discountAmount
    // Paid amounts of zero or below are ignored. The result is clamped at 0, e.g. due 50 with 80
    // paid gives 0, and due 100 with 30 paid gives 70.
    if (subtractPaidAmount && paidAmount.signum() > 0) {
        shouldReceiveMoney = shouldReceiveMoney.subtract(paidAmount)
        if (shouldReceiveMoney.signum() < 0) {
            shouldReceiveMoney = BigDecimal.ZERO
        }
    }
    return shouldReceiveMoney
}

/**
 * 退货单，或未退货的反结账单
 */
private fun Ticket.isRefundOrReversed(): Boolean {
    // && binds tighter than ||, so this reads: refund == 1, or (reversed == 1 and refund == 0).
    return sdkTicket.refund == 1 || sdkTicket.reversed == 1 && sdkTicket.refund == 0
}

/**
 * 移除模板中的目标占位符。
 */
private fun BasePrintJob.removeTargetString(printStr: String, targetStr: String): String? {
    // Falls back to the input when replaceCheckMark returns null.
    var processed = replaceCheckMark(printStr, targetStr, "") ?: printStr
    processed = processed.replace(targetStr, "")
    return stripBlockUnlessAdvanced(processed, targetStr)
}

/**
 * 检测条码项的各字段中是否含特价二维码占位符。
 */
private fun hasSpecialQrInJson(item: JSONObject): Boolean {
    // optString gives "" for absent keys, and "" never matches.
    val candidates = ArrayList<String>(9)
    candidates.add(item.optString("Text"))
    candidates.add(item.optString("Key"))
    candidates.add(item.optString("ShowText"))
    candidates.add(item.optString("ParamValue"))
    candidates.add(item.optString("Value"))
    candidates.add(item.optString("Data"))
    candidates.add(item.optString("Content"))
    candidates.add(item.optString("CodeData"))
    candidates.add(item.optString("QrContent"))
    return containsSpecialQrField(candidates)
}

/**
 * 替换门店信息
 */
fun fillStoreInfo(printStr: String): String {
    val sdkUser = RamStatic.sdkUser
    // With no logged-in user, store name and phone become empty strings.
    val storeName = if (sdkUser == null) "" else sdkUser.company
    val storeTel = if (sdkUser != null) sdkUser.tel else ""

    var str = printStr
    str = str.replace("#{店名}", storeName)
    str = str.replace("#{联系电话}", storeTel)
    str = str.replace("#{打印日期无时间}", DateUtils2.getTodayDateByRegion())
    str = str.replace("#{打印日期}", DateUtils2.getNowDateTimeByRegion())
    str = str.replace("#{打印时间}", DateUtils2.getNowDateTime())
    str = str.replace("#{当前日期}", DateUtils2.getTodayDate())
    str = str.replace("#{用户信息}", RamStatic.valririoAccount.account)

    val userId = RamStatic.valririoAccount.userId.toString()
    // Both spellings of the placeholder are filled.
    str = str.replace("#{UserId}", userId)
    str = str.replace("#{userid}", userId)

    return str
}

/**
 * Each copy is a new object with only these fields set, so changing the copies leaves the
 * originals untouched.
 */
private fun copyCustomerCoupons(customerCoupons: List<CustomerCoupon>): ArrayList<CustomerCoupon> {
    val copiedList = ArrayList<CustomerCoupon>(customerCoupons.size)

    customerCoupons.forEach { coupon ->
        val copy = CustomerCoupon()
        copy.code = coupon.code
        copy.promotionCouponUid = coupon.promotionCouponUid
        copy.createdDateTime = coupon.createdDateTime
        copy.startDate = coupon.startDate
        copy.expiredDate = coupon.expiredDate
        copy.isValid = coupon.isValid
        copy.type = coupon.type
        copy.sourceType = coupon.sourceType
        copy.originalCouponNo = coupon.originalCouponNo
        copy.from = coupon.from
        copiedList.add(copy)
    }

    return copiedList
}
