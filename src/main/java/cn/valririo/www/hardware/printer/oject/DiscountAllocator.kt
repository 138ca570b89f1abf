/*
 * Works out discounts tied to payment methods whose surcharge is a negative amount linked to a
 * promotion rule, and adds those amounts back into products, ticket items and print data.
 * computePaymentDiscounts is the core: it matches each discount detail to a payment method and
 * sums amount times quantity per method code. The accumulate functions add such a total to one
 * product or item and recompute its unit price and discount percentage. distributeDiscountsToPrint
 * applies the same sums to print data, also raising ticket totals and payments. It also removes
 * the matching discount details from the ticket.
 */
package cn.valririo.www.hardware.printer.oject

import app.common.RamStatic
import cn.garravan.valririo.checkout.util.NumberUtil
import cn.garravan.valririo.checkout.vo.DiscountModelType
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.TicketDiscountDetailDto
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal
import java.math.BigDecimal.ZERO

object DiscountAllocator {

    @JvmStatic
    fun computePaymentDiscounts(
        payments: List<SdkTicketPayment>?,
        details: List<SdkDiscountDetail>?,
        quantity: BigDecimal
    ): Map<Int, BigDecimal> {
        // Insertion order keeps method codes in the order their first discount was matched.
        val result = LinkedHashMap<Int, BigDecimal>()
        // Codes are deduplicated so two payments with the same method are matched once.
        val paymentCodes = payments.orEmpty().map { it.payMethodCode }.distinct()

        // Nulls and equal duplicates are dropped, PAYMENT_DISCOUNT details are skipped, and only
        // positive amounts count. find takes the first matching code, so each detail goes to at
        // most one method. Example: details of 1.50 and 0.50 both matching code 5 with quantity 2
        // give 3.00 + 1.00 = 4.00 for code 5, which is then rounded.
        return details.orEmpty()
            .filterNotNull()
            .distinct()
            .filterNot { it.type == DiscountModelType.PAYMENT_DISCOUNT.name }
            .filter { it.discountAmount?.signum()?.let { s -> s > 0 } == true }
            .fold(result) { acc, detail ->
                paymentCodes
                    .find {
                        matchesSurchargeRule(
                            it,
                            detail.discountRuleUid,
                            detail.promotionRuleUserId
                        )
                    }
                    ?.let { code ->
                        val discountAmount = detail.discountAmount ?: ZERO
                        acc[code] = ((acc[code] ?: ZERO)
                            .add(discountAmount.multiply(quantity)))
                    }
                acc
            }
            .mapValues { (_, amount) ->
                NumberUtil.getMoneyAfterRound(amount)
            }
    }

    /**
     * False for null or empty payments; otherwise true if any payment's method matches the
     * detail's rule uid and user id.
     */
    @JvmStatic
    fun isPaymentRuleDiscount(
        detail: TicketDiscountDetailDto,
        payments: List<SdkTicketPayment>?
    ): Boolean {
        return payments.orEmpty().any {
            matchesSurchargeRule(
                it.payMethodCode,
                detail.promotionRuleUid,
                detail.promotionRuleUserId?.toInt()
            )
        }
    }

    /**
     * False when the code has no pay method, the rule uid is null or 0, or the user id is null.
     * Otherwise it needs surcharge type 1, a negative surcharge, and both rule ids equal.
     */
    private fun matchesSurchargeRule(
        paymentCode: Int,
        discountRuleUid: Long?,
        discountRuleUserId: Int?
    ): Boolean {
        val payMethod = RamStatic.findPayMethodByCode(paymentCode) ?: return false
        return payMethod.surchargeDiscountType == 1
            && payMethod.surcharge?.signum() == -1
            && discountRuleUid?.takeIf { it != 0L } != null
            && discountRuleUserId != null
            && payMethod.surchargePromotionRuleUid == discountRuleUid
            && payMethod.surchargePromotionRuleUserId == discountRuleUserId
    }

    @JvmStatic
    fun applyPaymentDiscounts(
        products: List<Product>,
        payments: List<SdkTicketPayment>?
    ): List<Product> {
        // Works on deepCopy results, not the input products. Non-null payments, even empty, switch
        // on subtotal pricing, so the unit price is always recomputed.
        return products.map { product ->
            val clone = product.deepCopy()
            val discounts = computePaymentDiscounts(payments, clone.discountDetails, clone.qty)
            val total = discounts.values.fold(ZERO) { acc, v -> acc.add(v) }
            accumulateProductDiscount(clone, total, useSubtotalPrice = payments != null)
            clone
        }
    }

    @JvmStatic
    @JvmOverloads
    fun accumulateProductDiscount(
        product: Product,
        amount: BigDecimal,
        useSubtotalPrice: Boolean = false
    ) {
        // A zero amount changes nothing unless the unit price must be recomputed from the
        // subtotal.
        if (amount.signum() == 0 && !useSubtotalPrice) return
        product.amount = product.amount.add(amount)
        // Example: amount 10 plus 2 gives 12 with qty 4. Subtotal mode sets 12/4 = 3.00; otherwise
        // a previous 2.50 plus 2/4 gives 3.00.
        product.discountedSellPrice = if (useSubtotalPrice) {
            MoneyUtil.divide(product.amount, product.qty)
        } else {
            (product.discountedSellPrice ?: product.priceAfterDiscount)
                .add(MoneyUtil.divide(amount, product.qty))
        }
        // Zero sell price skips the percentage so it is never divided by zero.
        if (product.sdkProduct.sellPrice.signum() != 0) {
            product.promotionDiscount = MoneyUtil.divide(
                product.discountedSellPrice.multiply(MoneyUtil.PERCENT_BASE),
                product.sdkProduct.sellPrice
            )
        }
    }

    @JvmStatic
    @JvmOverloads
    fun accumulateItemDiscount(
        item: SdkTicketItem,
        amount: BigDecimal,
        useSubtotalPrice: Boolean = false
    ) {
        if (amount.signum() == 0 && !useSubtotalPrice) return
        item.totalAmount = item.totalAmount.add(amount)
        item.discountedSellPrice = if (useSubtotalPrice) {
            MoneyUtil.divide(item.totalAmount, item.quantity)
        } else {
            (item.discountedSellPrice
                ?: MoneyUtil.divide(item.totalAmount.subtract(amount), item.quantity))
                .add(MoneyUtil.divide(amount, item.quantity))
        }
        if (item.sellPrice.signum() != 0) {
            item.discount = MoneyUtil.divide(
                item.discountedSellPrice.multiply(MoneyUtil.PERCENT_BASE),
                item.sellPrice
            )
        }
    }

    /**
     * 把支付方式对应的优惠金额加回打印数据的商品、整单金额和支付记录.
     * Mutates [data] tickets/items/payments in place.
     */
    fun distributeDiscountsToPrint(
        data: ClientPrintData.TicketPrint,
        items: List<SdkTicketItem>,
        payments: List<SdkTicketPayment>,
        isAppointment: Boolean
    ) {
        // Sums each method code's discount across all items for the ticket and payment updates
        // below.
        val refundByPayment = LinkedHashMap<Int, BigDecimal>()
        items.forEachIndexed { index, src ->
            val split = computePaymentDiscounts(payments, src.discountDetails, src.quantity)
            split.forEach { (code, v) ->
                refundByPayment[code] = (refundByPayment[code] ?: ZERO).add(v)
            }
            var itemDiscount = ZERO
            split.values.forEach { itemDiscount = itemDiscount.add(it) }
            // Unless it is an appointment, items with nothing to add keep their print values
            // untouched.
            if (itemDiscount.signum() == 0 && !isAppointment) return@forEachIndexed
            // data.items must line up by index with items.
            val item = data.items[index]
            item.totalAmount = item.totalAmount.add(itemDiscount)
            item.realPrice = if (isAppointment) {
                MoneyUtil.divide(item.totalAmount, src.quantity)
            } else {
                // With no printed realPrice, the base is the source item's total divided by its
                // quantity, plus the per-unit discount.
                item.realPrice
                    ?.add(MoneyUtil.divide(itemDiscount, src.quantity))
                    ?: MoneyUtil.divide(src.totalAmount, src.quantity)
                        .add(MoneyUtil.divide(itemDiscount, src.quantity))
            }
            if (item.sellPrice.signum() != 0) {
                item.discount = MoneyUtil.divide(item.realPrice.multiply(MoneyUtil.PERCENT_BASE), item.sellPrice)
            }
        }
        var ticketDiscount = ZERO
        refundByPayment.values.forEach { ticketDiscount = ticketDiscount.add(it) }
        // The ticket total rises by the sum over all codes; takeMoney rises only when it is
        // non-null.
        data.ticket.totalAmount = data.ticket.totalAmount.add(ticketDiscount)
        data.ticket.takeMoney = data.ticket.takeMoney?.add(ticketDiscount)
        data.ticket.discountDetails = data.ticket.discountDetails
            ?.filterNot { isPaymentRuleDiscount(it, payments) }
        data.ticketPayments?.forEach { payment ->
            val refund = refundByPayment.remove(payment.payMethodCode) ?: ZERO
            payment.amount = payment.amount.add(refund)
            payment.receivedAmount = payment.receivedAmount?.add(refund)
        }
    }
}
