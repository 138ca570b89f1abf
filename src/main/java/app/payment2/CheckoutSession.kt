package app.payment2

import app.common.RamStatic
import app.selling.BasketItemBuilder
import app.selling.SellingData
import cn.valririo.www.vo.PrepaidCardCost
import cn.valririo.www.vo.SdkCustomerPayMethod
import selling.SellingManager
import java.math.BigDecimal
import java.util.LinkedList

/**
 * The checkout in progress on the current sale (RamStatic.sdkUserState): the amounts the checkout
 * screen and its pop-ups show and change, and the payments entered so far (pay method -> amount).
 * The whole-order discount is a rate in percent (100 = none) kept on the sale as entireDiscount.
 */
object CheckoutSession {
    private val HUNDRED = BigDecimal(100)

    private val payItems = LinkedHashMap<SdkCustomerPayMethod, BigDecimal>()
    private var couponPayMethod: SdkCustomerPayMethod? = null
    private var payAmount: BigDecimal = BigDecimal.ZERO
    private var changeAmount: BigDecimal = BigDecimal.ZERO
    private var prepaidCost: BigDecimal = BigDecimal.ZERO

    @JvmStatic
    fun getSaleManager(): SellingManager? = RamStatic.sdkUserState

    @JvmStatic
    fun sellingData(): SellingData? = RamStatic.sdkUserState?.state

    /** A new checkout: no payments entered yet. */
    @JvmStatic
    fun begin() {
        payItems.clear()
        couponPayMethod = null
        prepaidCost = BigDecimal.ZERO
        changeAmount = BigDecimal.ZERO
        payAmount = payableTotal()
    }

    /** What the sale comes to now, after its discounts, the whole-order discount and rounding. */
    @JvmStatic
    fun payableTotal(): BigDecimal = sellingData()?.amount ?: BigDecimal.ZERO

    /** What the sale comes to before the whole-order discount (its lines after their own discounts). */
    @JvmStatic
    fun totalAmount(): BigDecimal {
        val data = sellingData() ?: return BigDecimal.ZERO
        if (data.salingPlus.isEmpty()) return BigDecimal.ZERO
        return BasketItemBuilder.builder()
            .calculate(data, LinkedList(data.salingPlus), data.customer, true, null, HUNDRED, true)
            .totalAmountWithoutPassDiscount
    }

    /** The part of the sale paid with pass cards, which no whole-order discount reaches. */
    @JvmStatic
    fun nonDiscountAmount(): BigDecimal = sellingData()?.passProductAmount?.max(BigDecimal.ZERO) ?: BigDecimal.ZERO

    /** The part of the sale the whole-order discount applies to. */
    @JvmStatic
    fun discountableAmount(): BigDecimal = totalAmount().subtract(nonDiscountAmount())

    /** The whole-order discount rate now in force (100 = none). */
    @JvmStatic
    fun baseRate(): BigDecimal {
        val rate = sellingData()?.entireDiscount
        return if (rate == null || rate.signum() <= 0) HUNDRED else rate
    }

    /** Sets the whole-order discount rate and prices the sale again. */
    @JvmStatic
    fun setDiscountAmount(rate: BigDecimal) {
        val data = sellingData() ?: return
        data.entireDiscount = rate
        reprice()
        payAmount = payableTotal()
    }

    /** Prices the sale again now (its amount follows): the discount result, then the priced lines. */
    @JvmStatic
    fun reprice() {
        val manager = RamStatic.sdkUserState ?: return
        manager.recalculateDiscount(true)
        manager.buildPromotionProducts(LinkedList(manager.state.salingPlus))
    }

    /** The lowest discount rate the signed-in cashier may give, as text; null without a limit. */
    @JvmStatic
    fun lowestDiscount(): String? = RamStatic.cashierData?.loginCashier?.lowestDiscount?.toString()

    /** The lowest sale total the signed-in cashier may discount down to; null without a limit. */
    @JvmStatic
    fun lowestPrice(): BigDecimal? = RamStatic.cashierData?.loginCashier?.lowestPrice

    /** A refund sale whose lines carry discounts, so its discount shows with a minus sign. */
    @JvmStatic
    fun hasReturnDiscount(): Boolean {
        val data = sellingData() ?: return false
        return data.amount.signum() < 0 && data.discountResult != null
    }

    @JvmStatic
    fun payItems(): MutableMap<SdkCustomerPayMethod, BigDecimal> = payItems

    @JvmStatic
    fun prepaidCardCosts(): MutableList<PrepaidCardCost>? = sellingData()?.prepaidCardCosts

    @JvmStatic
    fun setPrepaidCost(amount: BigDecimal) {
        prepaidCost = amount
    }

    @JvmStatic
    fun setPayAmount(amount: BigDecimal) {
        payAmount = amount
    }

    /** A rounding the cashier typed: the sale's rounding money. */
    @JvmStatic
    fun setRoundingAmount(amount: BigDecimal) {
        sellingData()?.roundingAmount = amount
    }

    @JvmStatic
    fun setChangeAmount(amount: BigDecimal) {
        changeAmount = amount
    }

    @JvmStatic
    fun getCouponPayMethod(): SdkCustomerPayMethod? = couponPayMethod

    @JvmStatic
    fun setCouponPayMethod(method: SdkCustomerPayMethod?) {
        couponPayMethod = method
    }
}
