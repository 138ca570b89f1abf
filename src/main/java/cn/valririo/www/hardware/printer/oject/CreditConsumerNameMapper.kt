package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.vo.SdkTicketPayment

/**
 * Null when the payment has no content or no credit content.
 */
private object CreditConsumerNameMapper : (SdkTicketPayment) -> String? {
    override fun invoke(payment: SdkTicketPayment): String? =
        payment.paymentContent?.creditPaymentContent?.creditConsumerName
}
