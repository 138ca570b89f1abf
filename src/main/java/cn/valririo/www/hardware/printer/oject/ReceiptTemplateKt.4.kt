package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import cn.garravan.valririo.checkout.vo.ActivityType
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.ticket.CustomerBalanceUsedLog
import cn.valririo.www.util.DiscountNameFormatter
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import app.common.CurrencyConfig
import parser.BlockParser
import app.printer.PrintLayout
import template.PrintTagPatterns
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

fun replaceOrderNo(ticket: Ticket, printStr: String): String {
    return if (printStr.contains("#{订单序号}")) {
        printStr.replace("#{订单序号}", obtainDayNo(ticket))
    } else {
        printStr
    }
}

private fun removeUsedCoupons(
    remainCoupons: MutableList<CustomerPromotionCoupon>,
    usedCoupons: List<CustomerPromotionCoupon>?
) {
    if (usedCoupons.isNullOrEmpty()) {
        return
    }
    for (coupon in usedCoupons) {
        val index = remainCoupons.indexOfFirst {
            // Uid and code must both match. Each used coupon removes at most one remaining entry.
            it.promotionCouponUid == coupon.promotionCouponUid && it.code == coupon.code
        }
        if (index >= 0) {
            remainCoupons.removeAt(index)
        }
    }
}

fun BasePrintJob.fillDiscountDetails(printStr: String?, ticket: Ticket): String {
    val isMeituanWaiMai = ticket.orderSource?.contains("美团") == true
    val ticketDiscountDetails = ticket.sdkTicket.discountDetails?.filterNot {
        // Round discounts are left out here because rounding is printed as its own line below.
        it.activityType == ActivityType.ROUND_DISCOUNT.type ||
                (FeatureSwitch.isEnabled(6) && DiscountAllocator.isPaymentRuleDiscount(it, ticket.sdkTicketpayments))
    }
    val rounding = ticket.sdkTicket.rounding
    val hasRounding = rounding != null && NumUtil.normalize(rounding).compareTo(BigDecimal.ZERO) != 0
    var result = if (isMeituanWaiMai) {
        stripBlockUnlessAdvanced(printStr, "#{订单优惠}")
    } else {
        printStr
    }
    // With no discount lines and zero rounding, the whole discount block is dropped.
    if (ticketDiscountDetails.isNullOrEmpty() && !hasRounding) {
        return stripBlockUnlessAdvanced(result, "#{订单优惠}")
    }
    val builder = StringBuilder(256)
    var discountPrefix: String?
    if (isAdvancedMode) {
        val regex = Regex(
            "^\\[\\?#\\{订单优惠\\}\\?\\].*?-prefix<(.*?)>(?=\\r?\\n|$)",
            setOf(RegexOption.MULTILINE)
        )
        val matchResult = regex.find(result!!)
        // Group 0 is the whole matched line, from the marker through "-prefix<...>". It is the
        // text swapped for the finished block at the end.
        discountPrefix = matchResult?.groupValues?.getOrNull(0)
        val customName = matchResult?.groupValues?.getOrNull(1)
        if (customName.isNullOrEmpty()) {
            builder.append("* ${getResourceString(R.string.bill_discount_info)}:\n")
        } else {
            builder.append("$customName\n")
            // The "-prefix<name>" part is removed from both the template and discountPrefix, so
            // discountPrefix still matches the template text.
            result = result.replace("-prefix<$customName>", "")
            discountPrefix = discountPrefix?.replace("-prefix<$customName>", "")
        }
        builder.append(printUtil.getAdvanceTableHeader(2).replace(printer.LF, "\n"))
    } else {
        discountPrefix = ""
        builder.append("* ${getResourceString(R.string.bill_discount_info)}:\n")
    }

    val usedCoupons = mutableListOf<String>()
    ticketDiscountDetails?.forEach { detail ->
        var itemName = DiscountNameFormatter.format(
            printUtil.localizeLabel(detail.activityName),
            detail.activityType,
            ticket.sdkTicket.discount
        )
        var itemAmount = detail.discountTotalAmount
        if (detail.discountTimes > 1) {
            itemName += " x" + detail.discountTimes
        } else {
            if (usedCoupons.contains(detail.activityName)) {
                return@forEach
            }
            val consumeCoupons = ticket.sdkTicketpayments?.find {
                it.isCoupon && it.name == detail.activityName
            }
            // Coupon codes are counted across all consumed coupons of the matching coupon payment.
            // With no such payment the count is 1.
            val consumeCouponTimes = consumeCoupons?.consumeCoupons?.sumOf { it.couponCodes.size } ?: 1
            if (consumeCouponTimes > 1) {
                itemName += " x" + consumeCouponTimes
                // The amount is summed over every detail with this name, and the name is recorded
                // so later details with the same name are skipped at the check above.
                itemAmount = ticketDiscountDetails.orEmpty().filter {
                    it.activityName == detail.activityName
                }.fold(BigDecimal.valueOf(0)) { acc, dto ->
                    acc.add(dto.discountTotalAmount)
                }
                usedCoupons.add(detail.activityName)
            }
        }
        // Discounts are rounded HALF_UP to 2 places and shown negative. For example, 1.005 prints
        // as "-¥1.01" when the symbol is ¥.
        val amountStr = "-${CurrencyConfig.symbol}${NumUtil.dcm2AmountString(itemAmount.setScale(2, RoundingMode.HALF_UP))}"

        if (isAdvancedMode) {
            // The first 11 characters are the "[?#{订单优惠}?]" marker; the rest carries the font type
            val prefixStr = if (discountPrefix != null && discountPrefix.length > 11) PrintTagPatterns.fontTypeCleanupRegex().replace(discountPrefix.substring(11), "") else ""
            builder.append(printUtil.formatTwoColumnCommandWithSeparator(itemName, amountStr, prefixStr).replace(printer.LF, "\n"))
        } else {
            for (line in printUtil.formatTwoColumns(itemName, amountStr)) {
                builder.append(line)
            }
        }
    }
    if (hasRounding) {
        val roundingName = getResourceString(R.string.rounding)
        // Rounding keeps its own sign, so no minus is added here.
        val amountStr = "${CurrencyConfig.symbol}${NumUtil.dcm2AmountString(rounding)}"

        if (isAdvancedMode) {
            val prefixStr = if (discountPrefix != null && discountPrefix.length > 11) PrintTagPatterns.fontTypeCleanupRegex().replace(discountPrefix.substring(11), "") else ""
            builder.append(printUtil.formatTwoColumnCommandWithSeparator(roundingName, amountStr, prefixStr).replace(printer.LF, "\n"))
        } else {
            for (line in printUtil.formatTwoColumns(roundingName, amountStr)) {
                builder.append(line)
            }
        }
    }
    if (isAdvancedMode) {
        builder.append("#table:end\n")
    }

    // Cuts the text at the last line break so the block has no trailing newline. In advanced mode
    // the builder always ends with "#table:end\n", so that break is always there.
    val builderStr = builder.substring(0, builder.lastIndexOf(if (isAdvancedMode) "\n" else printer.LF))
    result = replaceCheckMark(result, "#{订单优惠}", builderStr)
    result = if (isAdvancedMode) result!!.replace(
        discountPrefix ?: "[?#{订单优惠}?]",
        builderStr
    ) else result!!.replace("#{订单优惠}", builderStr)
    return result
}

fun replaceStoredValueDetail(ticket: Ticket, printStr: String): String {
    var result = printStr
    val keyStart = "#{:start}-check<储值卡支付明细>"
    val startIndex = result.indexOf("$keyStart\n")
    if (startIndex > -1) {
        // The +8 covers "#{:end}" (7 characters) plus its newline, so the cut-out range includes
        // the end marker line.
        val endIndex = result.indexOf("#{:end}\n", startIndex) + 8
        val strWithTag = result.substring(startIndex, endIndex)
        val blockContent = BlockParser.extractContent(strWithTag)
        val customerBalanceUsedLog: Array<CustomerBalanceUsedLog>? =
            (if (ticket.customerBalanceUsedLog != null) JsonUtil.getGson()
                .fromJson(
                    ticket.customerBalanceUsedLog,
                    Array<CustomerBalanceUsedLog>::class.java
                ) else null)
        val sdkTicket = ticket.sdkTicket
        // The block is filled only for non-reversed tickets with a non-empty balance log. Only the
        // first log entry is used.
        if (StringUtil.isNotEmpty(ticket.customerBalanceUsedLog) && sdkTicket != null
            && sdkTicket.reversed != 1
            && !blockContent.isNullOrEmpty() && customerBalanceUsedLog != null
            && customerBalanceUsedLog.isNotEmpty() && customerBalanceUsedLog[0] != null
        ) {
            val builder = StringBuilder(768)
            val log = customerBalanceUsedLog[0]
            // Before-payment values are rebuilt as used plus after. For example, usedMoney 30,
            // afterUsedMoney 70, usedGiftMoney 5 and afterUsedGiftMoney 20 give a balance of 100,
            // gift 25, principal 75, and a principal of 25 for this payment.
            val replaceAll =
                blockContent.replace(
                    "#{支付前卡余额}",
                    log.usedMoney.add(log.afterUsedMoney).toString()
                )
                    .replace(
                        "#{支付前本金}",
                        log.usedMoney.add(log.afterUsedMoney)
                            .subtract(log.usedGiftMoney.add(log.afterUsedGiftMoney)).toString()
                    )
                    .replace(
                        "#{支付前赠金}",
                        log.usedGiftMoney.add(log.afterUsedGiftMoney).toString()
                    )
                    .replace(
                        "#{本次支付卡余额}",
                        log.usedMoney.toString()
                    )
                    .replace("#{本次支付本金}", log.usedMoney.subtract(log.usedGiftMoney).toString())
                    .replace("#{本次支付赠金}", log.usedGiftMoney.toString())
                    .replace("#{支付后卡余额}", log.afterUsedMoney.toString())
                    .replace(
                        "#{支付后本金}",
                        log.afterUsedMoney.subtract(log.afterUsedGiftMoney).toString()
                    )
                    .replace("#{支付后赠金}", log.afterUsedGiftMoney.toString())

            builder.append(replaceAll)
            result = result.replaceRange(
                startIndex,
                endIndex,
                strWithTag.replace(blockContent, builder.toString())
                    .replace("$keyStart\n", "")
                    .replace("#{:end}\n", "")
            )
        } else {
            // When the checks fail, the block is removed together with its start and end markers.
            result = result.replaceRange(startIndex, endIndex, "")
        }
    }
    return result
}

private fun formatZeroPadded5(value: Long): String {
    // The value is clamped so the result is always five digits. For example, 42 gives "00042",
    // 123456 gives "99999", and -3 gives "00000".
    val padded = value.coerceIn(0L, 99999L)
    return String.format(Locale.US, "%05d", padded)
}

private fun BasePrintJob.replaceTargetText(
    printStr: String,
    targetStr: String,
    replaceStr: String
): String {
    // Check-mark and font-typed forms are replaced before the bare placeholder. Replacing the bare
    // placeholder first would leave those longer forms broken.
    var result = replaceCheckMark(printStr, targetStr, replaceStr) ?: printStr
    if (isAdvancedMode) {
        val advancedTag = PrintLayout.findBlockType(result, targetStr)
        result = result.replace(PrintLayout.getTargetStrWithFontType(advancedTag, targetStr), replaceStr)
    }
    result = result.replace(targetStr, replaceStr)
    return result
}

private fun BasePrintJob.replaceAmountPlaceholder(
    printStr: String,
    placeholderKey: String,
    amount: BigDecimal
): String {
    val fallback = NumUtil.formatPrice(NumUtil.dcm2AmountString(amount))
    return formatItemPrice(this, printStr, placeholderKey, amount, fallback)
}
