package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import app.common.CurrencyConfig
import app.common.RamStatic
import app.db.TakeoutOrderDao
import app.selling.PaymentDiscountCalculator
import app.weborder.PaymentApi
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal

fun PrintContext.fillTicketPlaceholders(ticket: Ticket, danHao: String?, printStr: String): String {
    var printStr = printStr
    val sdkTicket = ticket.sdkTicket

    var meiTuanOrder = false
    if (ticket.orderSource != null && ticket.orderSource.contains("美团")) {
        meiTuanOrder = true
    }

    var pickUpTypeStr = ""
    val pickType = ticket.pickupType
    // A positive pickupType other than 1 or 2 leaves the text empty, and the delivery type is not
    // consulted.
    if (pickType > 0) {
        when (pickType) {
            1 -> pickUpTypeStr = "自提"
            2 -> pickUpTypeStr = "配送"
            else -> {
            }
        }
    } else {
        val deliveryType = sdkTicket.sdkTicketDeliveryType
        if (deliveryType != null) {
            pickUpTypeStr = deliveryType.name
        }
    }

    printStr = printStr.replace("#{点送方式}", pickUpTypeStr)
            .replace("#{单号}", danHao ?: "")

    val ticketUid = sdkTicket.uid
    val ticketUidStr = ticketUid.toString()
    var markNo = sdkTicket.sn
    var takeOutCode = ticket.markNO
    var webOrderNo = sdkTicket.sn
    printStr = printStr.replace("#{ticketuid}", ticketUidStr)
            .replace("#{ticketUid}", ticketUidStr)
            .replace("#{单据号}", markNo ?: "")
            .replace("#{牌号}", takeOutCode ?: "")


    // #{牌号} was already filled from markNO above, so only #{取餐码} takes daySeq when it is present.
    if (ticket.daySeq != null) {
        takeOutCode = ticket.daySeq
    }

    printStr = printStr.replace("#{取餐码}", takeOutCode ?: "")


    if (!TextUtils.isEmpty(sdkTicket.webOrderNo)) {
        webOrderNo = sdkTicket.webOrderNo
    }
    printStr = printStr.replace("#{流水号}", webOrderNo ?: "")

    // Orders whose source contains 美团 print no payment summary.
    if (printStr.contains("#{支付方式}") || printStr.contains("#{付款方式}")) {
        val moneyStr = buildPaymentSummary(ticket, false)
        printStr = printStr.replace("#{支付方式}", (if (meiTuanOrder) "" else moneyStr))
                .replace("#{付款方式}", (if (meiTuanOrder) "" else moneyStr))
    }

    if (printStr.contains("#{支付方式券售价}")) {
        val moneyStr = buildPaymentSummary(ticket, true)
        printStr = printStr.replace("#{支付方式券售价}", (if (meiTuanOrder) "" else moneyStr))
    }

    val sdkCashier = sdkTicket.sdkCashier
    printStr = printStr.replace("#{收银员}", if (sdkCashier == null) "" else sdkCashier.name)
            .replace("#{收银员姓名}", if (sdkCashier == null) "" else sdkCashier.name)
            .replace("#{收银员工号}", if (sdkCashier == null) "" else sdkCashier.jobNumber)
    printStr = printStr.replace("#{下单人员姓名}", ticket.orderOperationName ?: "")

    printStr = printStr.replace("#{收货人姓名}", ticket.orderName ?: "")
            .replace("#{收货人电话}", ticket.orderTel ?: "")
            .replace("#{收货人地址}", ticket.orderAddress ?: "")

    var dateTime = sdkTicket.datetime
    // For web orders, the stored takeout order's time replaces the ticket time for #{销售时间} and the
    // default order time.
    if (!TextUtils.isEmpty(sdkTicket.webOrderNo)) {
        val productorder = TakeoutOrderDao.getInstance().findByOrderNo(sdkTicket.webOrderNo)
        if (productorder != null) {
            dateTime = DateUtils2.formatDateTime(productorder.datetime)
        }
    }

    var sellingDate = sdkTicket.datetime
    var hangRecord = dateTime
    // Hang receipts take their order time from hangDatetime, then inStoreTime; if both are empty,
    // order time stays dateTime and sellingDate stays the checkout time.
    if (ticket.isHangReceipt == 1) {
        if (StringUtil.isNotEmpty(ticket.hangDatetime)) {
            hangRecord = ticket.hangDatetime
            sellingDate = ticket.hangDatetime
        } else {
            hangRecord = ticket.inStoreTime
            if (StringUtil.isNotEmpty(hangRecord)) {
                sellingDate = hangRecord
            } else {
                hangRecord = dateTime
            }
        }
    }

    printStr = printStr.replace("#{下单时间}", hangRecord)
            .replace("#{销售时间}", dateTime)
            .replace("#{结账时间}", sdkTicket.datetime)
            .replace("#{时间}", sdkTicket.datetime)
            .replace("#{打印时间}", DateUtils2.getNowDateTime())

    val ticketReservationTime = ticket.reservationTime ?: ""
    printStr = printStr.replace("#{预约时间}", ticketReservationTime)

    val ticketInStoreTime = ticket.inStoreTime ?: ""
    printStr = printStr.replace("#{到店时间}", ticketInStoreTime)

    val peopleNum = sdkTicket.peopleNum
    // A null or zero head count prints the null_str resource.
    if (peopleNum != null && peopleNum > 0) {
        printStr = printStr.replace("#{人数}", "" + peopleNum)
                .replace("#{就餐人数}", "" + peopleNum)
    } else {
        printStr = printStr.replace("#{人数}", getResourceString(R.string.null_str))
                .replace("#{就餐人数}", getResourceString(R.string.null_str))
    }

    // Minutes from sellingDate to checkout time, or to now if checkout time is empty; negative
    // values print as 0.
    val minutes = if (StringUtil.isNotEmpty(sdkTicket.datetime)) DateUtils2.minutesBetweenDateTimes(DateUtils2.normalizeDateTimeMillis(sdkTicket.datetime), DateUtils2.normalizeDateTimeMillis(sellingDate)) else DateUtils2.minutesBetweenDateTimes(DateUtils2.nowDateTime, DateUtils2.normalizeDateTimeMillis(sellingDate))
    printStr = printStr.replace("#{就餐时长}", DateUtils2.formatDurationText(if (minutes < 0) 0 else minutes))

    printStr = fillOrderPlaceholders(ticket, printStr)
    printStr = removeOptionalPlaceholders(printStr)
    printStr = replaceStoredValueDetail(ticket, printStr)
    printStr = fillOpenTableCashier(ticket, printStr)
    val dishDelReason = ticket.dishDelReason ?: ""
    printStr = printStr.replace("#{退菜原因}", dishDelReason)
    return printStr
}

private fun PrintContext.buildPaymentSummary(
    ticket: Ticket?,
    useCouponSellPrice: Boolean
): String {
    // With no ticket or no payments, the summary is empty.
    if (ticket == null || !ListUtils.isNotEmpty(ticket.sdkTicketpayments)) {
        return ""
    }

    var returnTicket = false
    val sdkTicketPayments = ticket.sdkTicketpayments
    if (ticket.isExchangeMode && ticket.sdkTicket.refund == 1) {
        val pay = sdkTicketPayments[sdkTicketPayments.size - 1]
        // This is a refund receipt when there is one payment, or when the last payment has code
        // -119 and is below the ticket total.
        returnTicket = sdkTicketPayments.size == 1 || pay.payMethodCode != null && pay.payMethodCode == -119 && pay.getAmount().compareTo(ticket.sdkTicket.getTotalAmount()) < 0
    }

    val sb = StringBuilder()
    val size = sdkTicketPayments.size
    // Works on a copy so that remove() hands each method code's surcharge to one payment only and
    // leaves the renderer's map unchanged.
    val payMethodAmountCopy = if (FeatureSwitch.isFeatureEnabled(6) && this is TicketReceiptRenderer) {
        (this as TicketReceiptRenderer).payMethodAmounts.toMutableMap()
    } else {
        null
    }

    for (i in 0 until size) {
        val pay = sdkTicketPayments[i]
        val name = getPayMethodName(pay)
        if (pay.isCoupon) {
            val couponAmount = if (ListUtils.isNotEmpty(ticket.usePrepareCoupons)) {
                sumPrepareCouponSaving(ticket.usePrepareCoupons)
            } else {
                sumPrepareCouponSavingV2(ticket.usePrepareCouponV2s)
            }
            // The coupon saving is added to the payment object itself, so this ticket's payment
            // list sees the raised amount after this call.
            pay.setAmount(pay.amount.add(couponAmount))
        }

        // With coupon selling price, coupons and code -201 print paySellingPrice, or 0 when it is
        // null.
        if (useCouponSellPrice && (pay.isCoupon || (pay.payMethodCode != null && pay.payMethodCode == -201))) {
            if (pay.paySellingPrice == null) {
                pay.setAmount(BigDecimal.ZERO)
            } else {
                pay.setAmount(pay.paySellingPrice)
            }
        }

        val sdkTicket = ticket.sdkTicket
        var totalPrice = pay.amount
        if (payMethodAmountCopy != null) {
            val surcharge = payMethodAmountCopy.remove(pay.payMethodCode) ?: BigDecimal.ZERO
            totalPrice = totalPrice.add(surcharge)
        } else if (!FeatureSwitch.isFeatureEnabled(6) || size == 1) {
            if (PaymentDiscountCalculator.hasSurcharge(pay.payMethodCode)) {
                totalPrice = totalPrice.add(ticket.paymentDiscountAmount)
            }
        }

        // 设置退款金额
        if (returnTicket && (size == 1 || i < size - 1)) {
            sb.append(name).append(":").append(CurrencyConfig.symbol).append('-').append(MoneyUtil.formatMoney(MoneyUtil.roundMoney(totalPrice))).append(",")
        } else {
            // 收款明细
            sb.append(name).append(":").append(CurrencyConfig.symbol).append(MoneyUtil.formatMoney(MoneyUtil.roundMoney(totalPrice))).append(",")
        }
    }

    val appliedMoneyFromCustomerPoint = ticket.appliedMoneyFromCustomerPoint
    if (appliedMoneyFromCustomerPoint != null && appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
        sb.append(getResourceString(R.string.point_ex_money_str)).append(CurrencyConfig.symbol).append(appliedMoneyFromCustomerPoint).append(",")
    }

    // Drops the trailing comma; the list is non-empty here and every loop pass appends, so the
    // builder is never empty.
    return sb.substring(0, sb.length - 1)
}

fun getPayMethodName(pay: SdkTicketPayment): String {
    val context = ManagerApp.getInstance()
    var name = pay.payMethod
    if ("alipayInStore".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.alipay)
    } else if ("wxpayInStore".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.wxpay)
    } else if ("jdpayInStore".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.jdpay)
    } else if ("posScanJdPay".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.jdpay)
    } else if ("PlatformBalance".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.order_source_ziying_platform_pay)
    } else {
        val code = pay.payMethodCode
        // Codes matched by isLandiErpMethod keep the raw payMethod and skip the custom-method
        // lookup.
        if (PaymentApi.isLandiErpMethod(code)) {
            return name
        }
        for (method in RamStatic.customerPayMethods) {
            if (method.code == code) {
                // No break, so the last matching method wins; code 1 always prints the cash label
                // instead of its display name.
                name = if (code == 1) context.getString(R.string.pay_type_cash_space) else method.displayName
            }
        }
    }
    return name
}

fun fillOrderPlaceholders(ticket: Ticket, printStr: String): String {
    val daySeqStr = resolveDaySeq(ticket)
    val orderSourceName = getOrderSource(ticket)
    var result = printStr.replace("#{派单序号}", daySeqStr ?: "")
            .replace("#{预约时间}", ticket.reservationTime ?: "")
            .replace("#{外卖平台}", orderSourceName ?: "")
            .replace("#{订单来源}", if (orderSourceName == null) "【POS】" else "【$orderSourceName】")
    // 美团订单不打印税费和服务费
    if (orderSourceName != null && orderSourceName.contains("美团")) {
        result = result.replace("#{税费}", "")
                .replace("#{服务费}", "")
    }
    if (result.contains("#{平台包销}")) {
        // Filled only for guaranteed orders whose source equals the jingdong source string.
        result = result.replace("#{平台包销}",
                if (ticket.guaranteedOrder == 1 && ItemAmountUtil.getStringRes(R.string.order_source_jingdong) == orderSourceName) ItemAmountUtil.getStringRes(R.string.jingdong_zhenxuan) else "")
    }
    return result
}
