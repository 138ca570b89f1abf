package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal

/**
 * Null when the payment has no content or no credit content.
 */
private object CreditUsedAmountMapper : (SdkTicketPayment) -> BigDecimal? {
    override fun invoke(payment: SdkTicketPayment): BigDecimal? =
        payment.paymentContent?.creditPaymentContent?.usedAmount
}
