package cn.valririo.www.hostclient.objects.print

import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil

import java.math.BigDecimal


/**
 * 预订单字段：支付落账。
 *
 * 参数：
 * - remainingPaymentValue：尾款金额。
 * - depositValue：已收定金金额。
 * - depositReceivedText：定金已收标签文本。
 *
 * 返回值：
 * - 格式化后的支付落账文本；定金不大于 0 时只返回尾款金额。
 *
 * 异常：
 * - 无。
 */
fun buildPreOrderBalancePaymentText(
    remainingPaymentValue: BigDecimal,
    depositValue: BigDecimal,
    depositReceivedText: String = ItemAmountUtil.getString(R.string.str_deposit) +
            ItemAmountUtil.getString(R.string.deposit_status_received),
): String {
    val balanceText = MoneyUtil.dcm2AmountString(remainingPaymentValue)
    // compareTo ignores scale, so 0.00 counts as zero. Negative deposits are left out too.
    if (depositValue.compareTo(BigDecimal.ZERO) <= 0) {
        return balanceText
    }
    // The balance comes first, then ", ", then the label with the deposit amount right after it.
    return "$balanceText, $depositReceivedText${MoneyUtil.dcm2AmountString(depositValue)}"
}
