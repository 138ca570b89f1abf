package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.BusinessType
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.RoundingUtil
import cn.valririo.www.util.SettingUtil
import cn.valririo.www.util.StringUtil
import app.common.AppSettings
import app.db.TicketDao
import app.db.TakeoutOrderDao
import payment.PayMethodHelper
import app.weborder.TakeOutOrderHelper
import java.math.BigDecimal

object ReceiptTemplate {

    /**
     * Returns null unless sellTicketUid is positive; otherwise the first non-reversed ticket with
     * that uid, or null if there is none.
     */
    private fun Ticket.findSellTicket(): Ticket? {
        if (sellTicketUid <= 0L) {
            return null
        }
        val list = TicketDao.getInstance().queryTickets("uid=? AND reversed=0", arrayOf(sellTicketUid.toString()))
        if (ListUtils.isNotEmpty(list)) {
            return list[0]
        }
        return null
    }

    @JvmStatic
    fun PrintContext.fillAmountInfo(
        ticket: Ticket,
        ticketItemCnt: BigDecimal?,
        originalAmount: BigDecimal,
        allNum: BigDecimal?,
        printStr: String
    ): String {
        val sdkTicket = ticket.sdkTicket
        val orderSource = ticket.orderSource
        // Meituan orders print no amounts
        val isMeiTuanOrder = orderSource != null && orderSource.contains("\u7f8e\u56e2")
        val taxFee = sdkTicket.taxFee
        val serviceFee = sdkTicket.serviceFee
        val surchargeAmount = ticket.surchargeAmount
        val tippingAmount = sdkTicket.gratuity
        val packageFee = sdkTicket.packageFee

        var result = printStr.replace(
            "#{\u7a0e\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(taxFee))
        )
        result = result.replace(
            "#{\u670d\u52a1\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(serviceFee))
        )
        result = result.replace(
            "#{\u9644\u52a0\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2PrintString(surchargeAmount))
        )
        result = result.replace(
            "#{\u5c0f\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2PrintString(tippingAmount))
        )
        result = result.replace(
            "#{\u6253\u5305\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2PrintString(packageFee))
        )

        // Tax and service fee are taken off only when non-null and non-zero. Example: total 110,
        // tax 6, service 4 prints 104 minus... 110 - 6 - 4 = 100.
        var totalAmountWithoutTaxFee = ticket.sdkTicket.totalAmount
        if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            totalAmountWithoutTaxFee = totalAmountWithoutTaxFee.subtract(taxFee)
        }
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            totalAmountWithoutTaxFee = totalAmountWithoutTaxFee.subtract(serviceFee)
        }
        result = result.replace(
            "#{\u5546\u54c1\u552e\u4ef7\u5408\u8ba1}",
            if (isMeiTuanOrder) "" else NumUtil.dcm2AmountString(totalAmountWithoutTaxFee)
        )

        // Table amount and deposit count as already paid only for a DepositReceiptJob; every
        // payment amount is added on top.
        val isDepositJob = this is DepositReceiptJob
        val tableAmount = if (isDepositJob) resolveTableAmount(ticket) else BigDecimal.ZERO
        val depositAmount = if (this is DepositReceiptJob) depositReceived() else BigDecimal.ZERO
        var paidAmount = tableAmount.add(depositAmount)
        val paymentDiscountAmount = ticket.paymentDiscountAmount
        val sdkTicketpayments = ticket.sdkTicketpayments
        if (ListUtils.isNotEmpty(sdkTicketpayments)) {
            for (payment in sdkTicketpayments) {
                paidAmount = paidAmount.add(payment.amount)
            }
        }
        // The first coupon list wins whenever it is non-empty; the V2 list is summed only when it
        // is empty.
        val prepareCouponAmount = if (ListUtils.isNotEmpty(ticket.usePrepareCoupons)) {
            sumPrepareCouponSaving(ticket.usePrepareCoupons)
        } else {
            sumPrepareCouponSavingV2(ticket.usePrepareCouponV2s)
        }
        val originalAmountStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(originalAmount))
        val allCnt = NumUtil.dcm2String(allNum)
        val amountWithCoupon = sdkTicket.totalAmount.add(prepareCouponAmount)
        // Example: total 90, coupon saving 10, payment discount 5 gives 105.
        var discountAmount = amountWithCoupon.add(paymentDiscountAmount)
        // With paid 20 against 100 (total plus coupon), 105 becomes 105 + 20 - 5 = 120. Skipped
        // for Chinese food, and for type 6 when this is a FullAmountReceiptJob.
        if (!BusinessType.isEvvoVel() && (!BusinessType.isType(6) || this !is FullAmountReceiptJob)
            && paidAmount.compareTo(amountWithCoupon) < 0
        ) {
            discountAmount = discountAmount.add(paidAmount).subtract(paymentDiscountAmount)
        }
        val discountAmountStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(discountAmount))
        val takeMoney = ticket.takeMoney
        // A null takeMoney stays null through the safe calls and is handed on as null.
        val takeMoneyStr = NumUtil.formatMoneyText(
            NumUtil.dcm2AmountString(takeMoney?.add(prepareCouponAmount)?.add(paymentDiscountAmount))
        )
        val changeMoneyStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(ticket.changeMoney))
        val changeSaveStr = NumUtil.formatMoneyText(NumUtil.dcm2PrintString(ticket.changeSave))
        val totalOriginalMoneyWithTaxStr = NumUtil.dcm2AmountString(ticket.sdkTicket.totalOriginalMoneyWithTax)
        val isHangPayPrint = isChineseHangPayPrint(
            BusinessType.isEvvoVel(),
            ticket.isHangReceipt == 1,
            isPayInfoJob()
        )
        var shouldReceiveAmount = subtractPaidFromDiscount(discountAmount, paidAmount, isHangPayPrint)
        val webOrderNo = sdkTicket.webOrderNo
        // A stored web order's own total replaces the amount worked out above; if no order is
        // found, the computed value stays.
        if (StringUtil.isNotEmpty(webOrderNo)) {
            val webOrder = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo)
            if (webOrder != null) {
                shouldReceiveAmount = webOrder.totalAmount
            }
        }

        result = result.replace("#{\u603b\u8ba1}", if (isMeiTuanOrder) "" else originalAmountStr)
        result = result.replace("#{\u539f\u4ef7}", if (isMeiTuanOrder) "" else originalAmountStr)
        // The count placeholders are filled even for Meituan orders.
        result = result.replace("#{\u603b\u6570}", allCnt)

        var shouldReceiveMoneyStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(shouldReceiveAmount))
        // The deposit note is appended only for a positive deposit.
        if (depositAmount.signum() > 0) {
            shouldReceiveMoneyStr = shouldReceiveMoneyStr + ", " + getResourceString(R.string.str_deposit) +
                getResourceString(R.string.deposit_status_received) +
                NumUtil.formatMoneyText(NumUtil.dcm2AmountString(depositAmount))
        }
        result = result.replace("#{\u5e94\u6536}", if (isMeiTuanOrder) "" else shouldReceiveMoneyStr)
        result = result.replace("#{\u603b\u91d1\u989d}", if (isMeiTuanOrder) "" else discountAmountStr)
        result = result.replace("#{\u5b9e\u6536}", if (isMeiTuanOrder) "" else takeMoneyStr)
        result = result.replace("#{\u627e\u96f6}", if (isMeiTuanOrder) "" else changeMoneyStr)
        result = result.replace("#{\u5b58\u96f6}", if (isMeiTuanOrder) "" else changeSaveStr)

        // With nothing paid, the paid fields get a plain zero without money formatting, and the
        // balance fields get the full discounted amount.
        if (paidAmount.signum() > 0) {
            // Example: 120 due and 20 paid leaves 100 outstanding.
            val finalAmount = discountAmount.subtract(paidAmount)
            result = result.replace(
                "#{\u5df2\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(paidAmount))
            )
            result = result.replace(
                "#{\u5c3e\u6b3e}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(finalAmount))
            )
            result = result.replace(
                "#{\u5df2\u652f\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(paidAmount))
            )
            result = result.replace(
                "#{\u5f85\u652f\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(finalAmount))
            )
        } else {
            result = result.replace(
                "#{\u5df2\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.dcm2AmountString(BigDecimal.ZERO)
            )
            result = result.replace("#{\u5c3e\u6b3e}", if (isMeiTuanOrder) "" else discountAmountStr)
            result = result.replace(
                "#{\u5df2\u652f\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.dcm2AmountString(BigDecimal.ZERO)
            )
            result = result.replace("#{\u5f85\u652f\u4ed8}", if (isMeiTuanOrder) "" else discountAmountStr)
        }

        val buyCountStr = getResourceString(R.string.buy_count_cnt, NumUtil.dcm2String(ticketItemCnt))
        result = result.replace("#{\u603b\u4ef6\u6570}", buyCountStr)
        result = result.replace(
            "#{\u542b\u7a0e\u603b\u8ba1}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(totalOriginalMoneyWithTaxStr)
        )

        val discount = sdkTicket.discount
        // The order discount is blanked only when it equals NO_DISCOUNT; a null discount falls to
        // the percentage branch.
        result = if (!isMeiTuanOrder && discount != null && discount.compareTo(NumUtil.NO_DISCOUNT) == 0) {
            result.replace("#{\u6574\u5355\u6298\u6263}", "")
        } else {
            val discountStr = NumUtil.dcm2String(SettingUtil.toDisplayDiscount(discount)) + "%"
            result.replace("#{\u6574\u5355\u6298\u6263}", if (isMeiTuanOrder) "" else discountStr)
        }

        // Saving is computed only when the template asks for it, and it fills two placeholders.
        if (result.contains("#{\u8282\u7701\u91d1\u989d}")) {
            val roundedDiscountAmount = if (ListUtils.isNotEmpty(AppSettings.roundingRules)) {
                if (RoundingUtil.matchesRoundingPayments(sdkTicketpayments)) {
                    RoundingUtil.roundByPayment(discountAmount)
                } else {
                    NumUtil.roundAmount(discountAmount)
                }
            } else {
                NumUtil.scaleAmount(discountAmount)
            }
            // Fees and tip are added back so they don't reduce the saving. Tax is added back only
            // when prices exclude it. Example: original 100, rounded 88, tax 5 gives 17.
            var saveAmount = originalAmount.subtract(roundedDiscountAmount)
            if (!AppSettings.taxIncluded && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(taxFee)
            }
            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(serviceFee)
            }
            if (tippingAmount != null && tippingAmount.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(tippingAmount)
            }
            // Surcharge is added back only when the first payment's method is -205 or a surcharge
            // method.
            if (ListUtils.isNotEmpty(ticket.sdkTicketpayments)) {
                val payMethodCode = ticket.sdkTicketpayments[0].payMethodCode
                if (payMethodCode == -205 || PayMethodHelper.isSurchargePayMethod(payMethodCode)) {
                    if (surchargeAmount != null) {
                        saveAmount = saveAmount.add(surchargeAmount)
                    }
                }
            }
            val saveAmountValueStr = NumUtil.dcm2AmountString(saveAmount)
            val webOriginalOrderSource = ticket.webOriginalOrderSource
            // Platform take-out orders get an empty saving string.
            val saveAmountStr = NumUtil.formatMoneyText(
                if (!TextUtils.isEmpty(webOriginalOrderSource)
                    && TakeOutOrderHelper.isPlatformOrderSource(webOriginalOrderSource)
                ) "" else saveAmountValueStr
            )
            result = result.replace("#{\u8282\u7701\u91d1\u989d}", if (isMeiTuanOrder) "" else saveAmountStr)
            result = result.replace("#{\u4f18\u60e0\u91d1\u989d}", if (isMeiTuanOrder) "" else saveAmountStr)
        }

        // Each payment with a positive couponFee adds "name -fee" and a full-width comma. With
        // none, the placeholder is removed for every order source.
        if (result.contains("#{\u652f\u4ed8\u4f18\u60e0}")) {
            val sb = StringBuilder(32)
            val payments = ticket.sdkTicketpayments
            if (payments != null) {
                for (payment in payments) {
                    val couponFee = payment.couponFee
                    if (couponFee != null && couponFee.compareTo(BigDecimal.ZERO) > 0) {
                        sb.append(getPayMethodName(payment))
                        sb.append(" -")
                        sb.append(NumUtil.dcm2AmountString(couponFee))
                        sb.append("\uff0c")
                    }
                }
            }
            result = if (sb.isNotEmpty()) {
                // drop the trailing separator
                sb.deleteCharAt(sb.length - 1)
                result.replace("#{\u652f\u4ed8\u4f18\u60e0}", if (isMeiTuanOrder) "" else sb.toString())
            } else {
                result.replace("#{\u652f\u4ed8\u4f18\u60e0}", "")
            }
        }

        val roundingAmount = sdkTicket.rounding
        // The setting decides the sign of the rounding shown; a null rounding prints "0".
        result = if (roundingAmount != null) {
            if (SettingUtil.isRoundingShownNegated()) {
                result.replace(
                    "#{\u6574\u5355\u62b9\u96f6}",
                    if (!isMeiTuanOrder) NumUtil.dcm2PrintString(roundingAmount.negate()) else ""
                )
            } else {
                result.replace(
                    "#{\u6574\u5355\u62b9\u96f6}",
                    if (!isMeiTuanOrder) NumUtil.dcm2PrintString(roundingAmount) else ""
                )
            }
        } else {
            result.replace("#{\u6574\u5355\u62b9\u96f6}", if (!isMeiTuanOrder) "0" else "")
        }
        // Hang-debt text is applied last, to the fully filled string.
        return fillHangDebtText(ticket, result)
    }
}
