package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import app.common.AppSettings
import app.db.CashierDao
import app.db.ProductCustomerPriceManager
import app.display.AppLogger
import selling.SellingManager
import app.weborder.CustomerService
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.ScaleWeightUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import java.math.BigDecimal
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONArray

private fun isBaseUnitName(unitName: String): Boolean {
    // An empty unit name is never a base unit. Other names match case-insensitively.
    if (TextUtils.isEmpty(unitName)) {
        return false
    }
    return ScaleWeightUtil.BaseUnitNames.any { it.equals(unitName, ignoreCase = true) }
}

//小票打印
fun PrintContext.fillTicket(ticket: Ticket, printStr: String?, isRePrint: Boolean): String? {
    //===================交易相关==================//
    return fillTicketBalances(ticket, printStr, isRePrint, false)
}

fun fillProductCode(printStr: String, product: Product): String {
    val signedPayload = buildSignedPayload(product)
    return runCatching {
        // The template is tried as a JSON array of print items first. If it does not parse, or no
        // item carries the special QR, the tag is replaced as plain text.
        val parsed = JSONArray(printStr)
        var replaced = false
        for (index in 0 until parsed.length()) {
            val item = parsed.optJSONObject(index) ?: continue
            if (!hasSpecialQrInJson(item)) {
                continue
            }
            item.put("CodeType", "2")
            item.put("Key", signedPayload)
            item.put("ShowText", signedPayload)
            item.put("ParamValue", signedPayload)
            // Existing draw and width settings are kept, and only empty ones get a default.
            if (item.optString("DrawStandardType").isEmpty()) {
                item.put("DrawStandardType", "1")
            }
            if (item.optString("WidthSpecification").isEmpty()) {
                item.put("WidthSpecification", "1")
            }
            item.put("Value", signedPayload)
            item.put("Data", signedPayload)
            item.put("Content", signedPayload)
            item.put("CodeData", signedPayload)
            item.put("QrContent", signedPayload)
            replaced = true
        }
        if (replaced) parsed.toString() else printStr.replace("#{特价二维码}", signedPayload)
    }.getOrElse {
        printStr.replace("#{特价二维码}", signedPayload)
    }
}

fun PrintContext.fillTicketBalances(
    ticket: Ticket,
    printStr: String?,
    isRePrint: Boolean,
    customerInfoAlreadySettled: Boolean,
): String {
    val showLabel = !isAdvancedMode
    val sdkTicket = ticket.sdkTicket
    val sdkCustomer = sdkTicket.sdkCustomer
    // A customer whose uid is 0 is treated like no customer, and every customer tag block is
    // stripped.
    var result = if (sdkCustomer != null && sdkCustomer.uid != 0L) {
        // When this is true, the stored customer balances are adjusted by this ticket's own
        // payments and points, so the receipt shows the figures after this ticket.
        val skipRefundSettlement = isCustomerInfoNotSettled(customerInfoAlreadySettled)
        // Arrears grow by takeMoney only when the first payment has code -600 and settlement is
        // being applied here.
        val amountInArrear = (sdkCustomer.amountInArrear ?: BigDecimal.ZERO)
            .let { if (skipRefundSettlement && ListUtils.isNotEmpty(ticket.sdkTicketpayments) && ticket.sdkTicketpayments[0].payMethodCode != null && ticket.sdkTicketpayments[0].payMethodCode == -600) it.add(ticket.takeMoney) else it }
        val balanceStr = "${if (showLabel) getResourceString(R.string.amount_arrear) else ""}${MoneyUtil.formatMoney(amountInArrear)}"
        // printStr must be non-null whenever a customer is present, or this throws.
        var originPrintStr = printStr!!.replace("#{欠款金额}", balanceStr)

        var money = sdkCustomer.money
        var point = sdkCustomer.point
        var subsidyMoney = sdkCustomer.subsidyBalance ?: BigDecimal.ZERO
        val ticketPayments = ticket.sdkTicketpayments
        if (skipRefundSettlement && ticketPayments != null) {
            for (ticketpayment in ticket.sdkTicketpayments) {
                // && binds tighter than ||, so a payment matches either by code 2 or by this
                // payMethod name alone.
                if (ticketpayment.payMethodCode != null && ticketpayment.payMethodCode == 2 || "储值卡" == ticketpayment.payMethod) {
                    // If not reversed, sales (refund 0 or 2) draw the balance down and refunds add
                    // it back. If reversed, refund 1 subtracts, and anything else adds unless this
                    // is a reprint.
                    if (sdkTicket.reversed == 0) {
                        money = if (sdkTicket.refund == 0 || sdkTicket.refund == 2) {
                            money.subtract(ticketpayment.amount)
                        } else {
                            money.add(ticketpayment.amount)
                        }
                    } else {
                        if (sdkTicket.refund == 1) {
                            money = money.subtract(ticketpayment.amount)
                        } else if (!isRePrint) {
                            money = money.add(ticketpayment.amount)
                        }
                    }
                } else if (null != ticketpayment.payMethodCode && ticketpayment.payMethodCode == -2003) {
                    if (sdkTicket.reversed == 0) {
                        subsidyMoney = subsidyMoney.subtract(ticketpayment.amount)
                    }
                }
            }
        }

        val rewardPoint = ticket.customerRewardPoint
        var pointStr = if (point != null) {
            // A refund linked to a sale prints "--" for this-time points. The customer's total
            // still gets the consumed points back and the reward taken off.
            if (sdkTicket.refund != 0 && ticket.sellTicketUid != 0L) {
                if (skipRefundSettlement) {
                    point = point.add(ticket.customerPoint).subtract(rewardPoint)
                }
                "--"
            } else {
                // Sign of this ticket's reward points. A sale that is not reversed gives false
                // xor-free positive: (true xor true) = false. A refund (refund 1) gives (true xor
                // false) = true, so it is negative. A reversed sale gives (false xor true) = true,
                // negative. A reversed refund gives (false xor false) = false, positive.
                val negate = (sdkTicket.reversed == 0) xor (sdkTicket.refund == 0 || sdkTicket.refund == 2)
                val customerPoint = ticket.customerPoint ?: BigDecimal.ZERO
                val rewardPoint = rewardPoint ?: BigDecimal.ZERO

                if (skipRefundSettlement) {
                    if (negate)
                        point = point.add(customerPoint).subtract(rewardPoint)
                    else
                        point = point.subtract(customerPoint).add(rewardPoint)
                }

                MoneyUtil.dcm2String(if (negate) rewardPoint.negate() else rewardPoint)
            }
        } else {
            "--"
        }

        originPrintStr = originPrintStr.replace("#{本次积分}", pointStr)

        if (FeatureSwitch.isSubsidyEnabled()) {
            originPrintStr = originPrintStr.replace("#{补贴余额}", "${if (showLabel) getResourceString(R.string.subsidy_balance_str) else ""}$subsidyMoney")
        }

        //替换余额
        val bs = MoneyUtil.formatBalance(MoneyUtil.toMoneyScale(money))
        // The same rounded money value fills both the balance tag and the advance balance tag.
        originPrintStr = originPrintStr.replace("#{余额}", "${if (showLabel) getResourceString(R.string.balance_str) else ""}$bs")
            .replace("#{预付款余额}", "${if (showLabel) getResourceString(R.string.advance_balance) else ""}$bs")


        // 判断是否是退货小票
        if ((sdkTicket.refund != 0 && (ticket.sellTicketUid != 0L || point == null))) {
            originPrintStr = stripBlockUnlessAdvanced(originPrintStr, "#{积分}")!!
        } else {
            pointStr = MoneyUtil.dcm2String(point)
            originPrintStr = originPrintStr.replace("#{积分}", "${if (showLabel) getResourceString(R.string.point_str) else ""}$pointStr")
        }
        // 欠款金额
        val creditAmount = sdkTicket.creditAmount
        // Reversed or refund tickets print "-" for this ticket's credit instead of an amount.
        if (sdkTicket.reversed == 1 || sdkTicket.refund == 1) {
            originPrintStr = originPrintStr.replace("#{本单欠款}", "${if (showLabel) getResourceString(R.string.credit_amount) else ""}-")
        } else {
            originPrintStr = originPrintStr.replace("#{本单欠款}", "${if (showLabel) getResourceString(R.string.credit_amount) else ""}${MoneyUtil.formatMoney(creditAmount)}")
        }
        //消耗积分
        pointStr = when {
            ticket.customerPoint != null && ticket.customerPoint.compareTo(BigDecimal.ZERO) > 0 -> ticket.customerPoint
            sdkTicket.usedPoint != null && sdkTicket.usedPoint.compareTo(BigDecimal.ZERO) > 0 -> sdkTicket.usedPoint
            else -> BigDecimal.ZERO
        }.let { MoneyUtil.dcm2String(it) }
        originPrintStr = originPrintStr.replace("#{消耗积分}", pointStr)
        originPrintStr
    } else {
        //tag到对应值为空
        var printStr = printStr
        printStr = stripBlockUnlessAdvanced(printStr, "#{余额}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{积分}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{欠款金额}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{预付款余额}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{本单欠款}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{补贴余额}")
        printStr!!.replace("#{本次积分}", "")
            .replace("#{消耗积分}", "")
    }
    // A template that only became blank through the replacements prints nothing
    result = if (printStr!!.matches("\\s+".toRegex()) || !result.matches("\\s+".toRegex())) {
        result
    } else {
        ""
    }
    return result
}

/**
 * 开台员工
 */
fun fillOpenTableCashier(ticket: Ticket, printStr: String): String {
    var str = printStr
    if (FeatureSwitch.isRestaurantMode() && FeatureSwitch.isOpenTableEnabled()) {
        if (str.contains("#{开台员工}")) {
            val cashierName = if (ticket.openTableCashierUid > 0) {
                val cashier = CashierDao.getInstance().query(
                    "uid=?", arrayOf(ticket.openTableCashierUid.toString())
                )
                if (cashier != null && cashier.isNotEmpty()) {
                    val sdkCashier = cashier[0]
                    val name = sdkCashier.name
                    val jobNumber = sdkCashier.jobNumber
                    "$name($jobNumber)"
                } else {
                    ""
                }
            } else {
                //获取所有关联的台位
                val restTables = ticket.sdkRestaurantTables
                if (restTables != null && restTables.isNotEmpty()) {
                    // This sorts the ticket's own table list in place, so the new order stays on
                    // the ticket.
                    restTables.sort()
                    // Tables with no open-table cashier uid, or whose uid finds no cashier row,
                    // are skipped. With no name found, the tag becomes "".
                    val cashierNames = restTables.mapNotNull { table ->
                        table.tableStatus?.openTableCashierUid?.takeIf { it > 0 }?.let { openCashierUid ->
                            CashierDao.getInstance().query("uid=?", arrayOf(openCashierUid.toString()))
                                ?.firstOrNull()?.let { cashier ->
                                    "${cashier.name}(${cashier.jobNumber})"
                                }
                        }
                    }
                    cashierNames.joinToString(",")
                } else {
                    ""
                }
            }
            str = str.replace("#{开台员工}", cashierName)
        }
    }
    return str
}

fun PrintContext.fillCustomerCoupons(sdkCustomer: SdkCustomer?, printStr: String?, customerCoupons: List<CustomerCoupon>?, usedCoupons: List<CustomerPromotionCoupon>?): String? {
    if (printStr == null) {
        return null
    }

    if (!printStr.contains("#{会员剩余优惠券}")) {
        return printStr
    }

    if (sdkCustomer == null || sdkCustomer.uid == 0L) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    if (customerCoupons.isNullOrEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    val remainCoupons = CustomerService.filterValidCouponsDefault(copyCustomerCoupons(customerCoupons))
    if (remainCoupons.isNullOrEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    // removeUsedCoupons is expected to shrink remainCoupons in place, and the emptiness check
    // below relies on that.
    removeUsedCoupons(remainCoupons, usedCoupons)

    if (remainCoupons.isEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    val couponText = buildRemainCouponText(remainCoupons)
    if (couponText.isEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    return replaceTargetText(printStr, "#{会员剩余优惠券}", couponText)
}

fun fillMemberPrice(
    printJob: PrintContext?,
    sdkProduct: SdkProduct,
    printStr: String,
    quantity: BigDecimal?,
): String {
    if (!printStr.contains("#{会员价-") && !printStr.contains("#{会员价小计-")) {
        return printStr
    }

    // Group 2 is the price tag index. Group 1 ("小计") asks for the price times quantity, scaled to
    // the selling amount scale.
    val pattern = Pattern.compile("#\\{会员价(小计)?-(\\d+)\\}")
    val matcher = pattern.matcher(printStr)
    val sb = StringBuffer()

    while (matcher.find()) {
        var replaceText = ""

        try {
            val customerPriceTagIndex = matcher.group(2).toLong()
            val memberPriceRecord = ProductCustomerPriceManager.getInstance().queryCustomerPrice(
                sdkProduct.uid,
                customerPriceTagIndex,
                0L
            )

            var memberPrice = memberPriceRecord?.price
            if (memberPrice != null) {
                if (matcher.group(1) != null) {
                    // A subtotal tag with no quantity is replaced by an empty string.
                    memberPrice = if (quantity != null) SellingManager.scaleAmount(SellingManager.amountScale, memberPrice.multiply(quantity)) else null
                }
                if (memberPrice != null) {
                    val tag = ReceiptTagHelper.findItemInText(printJob, printStr, matcher.group())
                    replaceText = ReceiptTagHelper.formatPrice(memberPrice, tag?.isFormatEnabled() ?: false)
                }
            }
        } catch (e: NumberFormatException) {
            AppLogger.getInstance().log("[" + sdkProduct.name + "]会员价出错: " + e.message)
        }

        // quoteReplacement keeps any "$" or "\" in the price text from being read as group
        // references.
        matcher.appendReplacement(sb, Matcher.quoteReplacement(replaceText))
    }

    matcher.appendTail(sb)
    return sb.toString()
}

/**
 * 会员信息
 */
fun PrintContext.fillCustomerInfo(sdkCustomer: SdkCustomer?, printStr: String?): String? = fillCustomerInfo(sdkCustomer, printStr, false)
