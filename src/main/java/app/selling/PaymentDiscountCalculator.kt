/*
 * Spreads pay-method discounts and surcharge promotions over basket line items as
 * DiscountComposites, then writes the resulting prices, amounts and discount details back onto the
 * sale products. Before payment, getDiscountResult2 takes the discount result from RamStatic state
 * or calculates one, and in appointment mode re-attaches the payment details held on products or
 * on the prepay appointment. applyPaymentDiscounts splits each payment's only-pay discount
 * snapshot across the chargeable items and switches the instance into its payment phase.
 * attachDiscounts then routes each item or new product through applyDiscountToProduct. The fields
 * are identity-keyed maps and sets, so objects that are equal but distinct stay apart. Companion
 * helpers look up RamStatic pay methods to filter, summarize and report payment-related details.
 */
package app.selling

import app.common.AppSettings
import app.common.RamStatic
import cn.garravan.valririo.checkout.discount.DiscountResult
import cn.garravan.valririo.checkout.domain.PromotionRule
import cn.garravan.valririo.checkout.util.BasketItemUtil
import cn.garravan.valririo.checkout.util.NumberUtil
import cn.garravan.valririo.checkout.vo.ActivityType
import cn.garravan.valririo.checkout.vo.BasketItem
import cn.garravan.valririo.checkout.vo.CalculateType
import cn.garravan.valririo.checkout.vo.DiscountAnalysis
import cn.garravan.valririo.checkout.vo.DiscountComposite
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup
import cn.garravan.valririo.checkout.vo.DiscountMode
import cn.garravan.valririo.checkout.vo.DiscountModel
import cn.garravan.valririo.checkout.vo.DiscountModelType
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.garravan.valririo.checkout.vo.NormalBasketItem
import cn.garravan.valririo.checkout.vo.Paymethod
import cn.garravan.valririo.checkout.vo.SubjectType
import cn.valririo.www.mo.ApProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.TicketDiscountDetailDto
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedList
import selling.SellingManager

class PaymentDiscountCalculator {
    private val composites: MutableList<DiscountComposite> = ArrayList()
    /**
     * Identity set of products already written by applyDiscountToProduct when FeatureSwitch 6 is
     * on, so a product reached from more than one basket item or call is updated only once.
     */
    private val appliedProducts: MutableSet<Product> = Collections.newSetFromMap(IdentityHashMap())
    /**
     * Read in toDiscountDetails: under FeatureSwitch 6 a composite found here becomes a
     * PAYMENT_DISCOUNT detail whose discountInfo holds the mapped number.
     */
    private val compositeIndexes = IdentityHashMap<DiscountComposite?, Int?>()
    /**
     * Detail from which each composite in composites was built by applyOnlyPayDiscounts;
     * applyToNewProducts and applyDiscountToProduct rebuild composites or product details from
     * these instead of from the composites.
     */
    private val compositeDetails = IdentityHashMap<DiscountComposite?, SdkDiscountDetail?>()
    /**
     * Products applyToNewProducts has finished; a product with no matching composite is not added
     * here and is tried again on the next call.
     */
    private val handledProducts: MutableSet<Product> = Collections.newSetFromMap(IdentityHashMap())
    /**
     * Payment-related details cloned for each basket item by applyPreDiscountDetails, zero ones
     * included; toDiscountDetails puts the non-zero ones in front of the item's own details.
     */
    private val itemDiscountDetails = IdentityHashMap<BasketItem?, MutableList<SdkDiscountDetail>?>()
    /**
     * Result reused by getDiscountResult2: returned at once under FeatureSwitch 6, otherwise only
     * when the shared state holds no result.
     */
    private var cachedResult: DiscountResult? = null
    /**
     * Taken once from the state's original discount in appointment mode with appointments
     * disabled; once non-null it is never overwritten by getDiscountResult2.
     */
    private var baseDiscount: BigDecimal? = null
    /**
     * Set by applyOnlyPayDiscounts; from then on attachDiscounts goes through applyToNewProducts,
     * and applyDiscountToProduct reads stored details instead of building them from composites.
     */
    private var paymentPhase = false


    /**
     * Picks the result the class works on, in this order: the cached result under FeatureSwitch 6,
     * a new DiscountResult built from the shared state's result, the cached result, and finally a
     * fresh calculation over the sale products. Pre-discount details are applied and the result
     * cached only on the state-result path under FeatureSwitch 6 and on the fresh-calculation
     * path, so with the switch off a new result is built from the state on every call.
     */
    private fun getDiscountResult2(): DiscountResult {
        if (FeatureSwitch.isEnabled(6)) {
            cachedResult?.let { return it }
        }
        val state = RamStatic.sdkUserState.state
        if (FeatureSwitch.isEnabled(6)
            && RamStatic.sdkUserState.appointmentMode
            && !AppSettings.appointmentEnabled
            && baseDiscount == null
        ) {
            baseDiscount = state.originalDiscount
        }

        return state.discountResult?.let {
            val result = DiscountResult(it)
            if (FeatureSwitch.isEnabled(6)) {
                // The items and groups from BasketItemUtil.deepcopy replace those of the new
                // result before applyPreDiscountDetails adds composites, so those additions go
                // onto these objects and the cached result keeps them.
                val deepcopy = BasketItemUtil.deepcopy(result.discountBasketItems)
                result.reset(deepcopy.getBasketItems(), deepcopy.getDiscountCompositeGroups())
                result.also {
                    applyPreDiscountDetails(it, state.salingPlus)
                    cachedResult = it
                }
            } else result
        } ?: cachedResult ?: run {
            // The product list is passed as a new LinkedList, so the builder gets its own list
            // rather than state.salingPlus itself.
            val calculate = BasketItemBuilder.builder()
                .calculate(LinkedList(state.salingPlus), state.customer, state.discountOptions, false)
            cachedResult = calculate
            applyPreDiscountDetails(calculate, state.salingPlus)
            calculate
        }
    }

    /**
     * In appointment mode, re-attaches payment and surcharge details for each basket item and sale
     * product sharing a product uid. Details come from the product when appointments are disabled,
     * otherwise from the JSON on the prepay appointment product with that uid. Under FeatureSwitch
     * 6 each detail is cloned, capped, stored in itemDiscountDetails and, if non-zero, turned into
     * a composite whose group is also added to the result; with the switch off only details whose
     * pay method is found become composites, and their groups are not added to the result.
     */
    private fun applyPreDiscountDetails(result: DiscountResult, salingPlus: List<Product>) {

        // 预付预约模式下，将商品上已有的支付相关折扣明细拼接回计算结果
        if (RamStatic.sdkUserState.appointmentMode && ListUtils.isNotEmpty(result.getDiscountBasketItems()) && ListUtils.isNotEmpty(salingPlus)) {
            result.discountBasketItems.forEach { basketItem ->
                salingPlus.forEach { product ->
                    if (basketItem.productUid == product.sdkProduct.uid) {
                        val discountDetails: MutableList<SdkDiscountDetail>?
                        if (!AppSettings.appointmentEnabled) {
                            discountDetails = product.discountDetails
                        } else {
                            //预付预约模式下，取预约商品上对应的折扣信息
                            val aps: List<ApProduct> = RamStatic.sdkUserState.state.prepayAppointment.products
                            val ap = aps.find {
                                basketItem.productUid == it.productUid
                            }
                            discountDetails = JsonUtil.parseList(ap?.discountDetails, SdkDiscountDetail::class.java)
                        }
                        if (ListUtils.isEmpty(discountDetails)) {
                            // The labelled return leaves only the innermost forEach lambda, so the
                            // loop moves on to the next product for the same basket item.
                            return@forEach
                        }
                        // Only payment-type details or those matching a pay method's surcharge
                        // rule are re-attached; plain promotion details are left on the product.
                        filterSurchargeDetails(discountDetails).forEach {
                            if (FeatureSwitch.isEnabled(6)) {
                                // The JSON round trip gives an independent copy, so the capping
                                // below never changes the detail stored on the product or parsed
                                // from the appointment.
                                val clone = JsonUtil.gson().fromJson(JsonUtil.toJson(it), SdkDiscountDetail::class.java)

                                // 折扣不超过商品扣除返现后的应付金额
                                if (AppSettings.appointmentEnabled) {
                                    // Cap example: total 100 with cash back 30 gives a cap of 70;
                                    // an 80 discount on quantity 2 becomes total 70, per-unit 35,
                                    // credential total 70, per-unit 35 and rate zero. A 50
                                    // discount stays under the cap and keeps its credential and
                                    // rate.
                                    val total = basketItem.getTotalMoney(null, null, null)
                                    val surcharge = total.subtract(sumCashBackDiscount(basketItem)).max(BigDecimal.ZERO)
                                    val discountTotal = clone.discountTotalAmount ?: BigDecimal.ZERO
                                    clone.discountTotalAmount = discountTotal.min(surcharge)
                                    clone.discountAmount = MoneyUtil.divide(clone.discountTotalAmount, basketItem.quantity)
                                    if (discountTotal > surcharge) {
                                        clone.credentialTotalAmount = surcharge
                                        clone.credentialAmount = MoneyUtil.divide(surcharge, basketItem.quantity)
                                        clone.discountRate = BigDecimal.ZERO
                                    }

                                }
                                itemDiscountDetails.getOrPut(basketItem) { mutableListOf() }!!.add(clone)
                                if (clone.discountTotalAmount.signum() != 0) {
                                    val composite = createPaymentComposite(basketItem, clone, null)
                                    basketItem.addDiscountComposite(composite)
                                    result.addDiscountCompositeGroup(composite.discountCompositeGroup)
                                }
                            } else {
                                // Without FeatureSwitch 6 the composite takes its rule from the
                                // matched pay method's surcharge rule; details with no matching
                                // pay method are dropped.
                                val method = findMethodForDetail(it)
                                method?.let { paymethod ->
                                    basketItem.addDiscountComposite(createPaymentComposite(basketItem, it, paymethod))
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs only when payment composites exist, or in appointment mode under FeatureSwitch 6, since
     * && binds before ||. Before the payment phase it attaches composites to the items of the
     * current discount result and writes every item onto its product; in the payment phase only
     * products not yet handled are processed.
     */
    fun attachDiscounts(salingPlus: List<Product>) {
        if (!ListUtils.isEmpty(
                composites
            ) || FeatureSwitch.isEnabled(6) && RamStatic.sdkUserState.appointmentMode
        ) {
            if (paymentPhase) {
                applyToNewProducts(salingPlus)
            } else {
                getDiscountResult2().let { discountResult ->
                        discountResult.discountBasketItems.forEach { basketItem ->
                        composites.forEach { composite ->
                            if (!FeatureSwitch.isEnabled(6)) {
                                // With FeatureSwitch 6 off a composite is attached to every item
                                // sharing its product uid, and its group is not added to the
                                // result.
                                if (composite.basketItem.productUid == basketItem.productUid) {
                                    basketItem.addDiscountComposite(composite)
                                }
                                // Continues with the next composite, so the identity branch below
                                // runs only with FeatureSwitch 6 on.
                                return@forEach
                            }
                            // Identity ties a composite to the exact item it was built for; the
                            // contains checks keep repeated calls from attaching the same
                            // composite or group twice.
                            if (composite.basketItem === basketItem && !basketItem.discountComposites.contains(
                                    composite
                                )
                            ) {
                                basketItem.addDiscountComposite(composite)
                                if (!discountResult.discountCompositeGroups.contains(composite.discountCompositeGroup)) {
                                    discountResult.addDiscountCompositeGroup(composite.discountCompositeGroup)
                                }
                            }
                        }
                        // Runs for every item, with or without matching composites, and uses the
                        // item's master group for the promotion rule uid.
                        applyDiscountToProduct(
                            basketItem,
                            salingPlus,
                            basketItem.masterDiscountCompositeGroup
                        )
                    }
                }
            }
        }
    }

    /**
     * In the payment phase, handles each sale product once: composites built for the product's
     * batch and product uid are rebuilt onto a clone of their basket item, and the clone is
     * written onto that product alone.
     */
    private fun applyToNewProducts(salingPlus: List<Product>) {
        val products = salingPlus

        products.forEach lambda@{ product ->
            if (handledProducts.contains(product)) return@lambda
            val matchedComposites = composites.filter { composite ->
                val item = composite.basketItem as? NormalBasketItem ?: return@filter false
                // A product with no batchAddUid never matches, because the let yields null and
                // null == true is false.
                product.batchAddUid?.let { item.batchUid == it } == true &&
                        item.productUid == product.sdkProduct.uid
            }
            if (matchedComposites.isEmpty()) return@lambda

            // All matched composites share batch and product uid, so the first one's item serves
            // as the template; the cast holds because the filter kept only NormalBasketItem.
            val basketItem = matchedComposites.first().basketItem
            val clone = (basketItem as NormalBasketItem).clone()
            // Whatever composite list clone() carried over is replaced by a new ArrayList, so the
            // additions below change only this list.
            clone.discountComposites = ArrayList(clone.discountComposites)
            matchedComposites.forEach { composite ->
                val detail = compositeDetails[composite]!!
                // Each stored detail becomes a fresh composite with subject type cleared and mode
                // Enjoy_Promotion, instead of the No_Enjoy_Promotion that createPaymentComposite
                // sets.
                createPaymentComposite(clone, detail, null).apply {
                    subjectType = null
                    discountMode = DiscountMode.Enjoy_Promotion
                }.also(clone::addDiscountComposite)
            }
            applyDiscountToProduct(clone, listOf(product), clone.masterDiscountCompositeGroup)
            // Marked only after the write, so a product skipped above for lack of composites stays
            // eligible.
            handledProducts.add(product)
        }
    }

    /**
     * Writes one basket item's figures and details onto the last sale product whose batchAddUid
     * equals the item's batchUid. In appointment mode before payment it only merges details and
     * recomputes amount and prices, then returns; otherwise it copies totals, tax, fees and prices
     * from the item. Items that aren't NormalBasketItem, or that match no product, are ignored.
     */
    private fun applyDiscountToProduct(bi: BasketItem?, salingPlus: List<Product>, compositeGroup: DiscountCompositeGroup?) {
        val basketItem = bi as? NormalBasketItem ?: return
        val product = salingPlus.lastOrNull { item ->
            val uid = item.batchAddUid ?: return@lastOrNull false
            basketItem.batchUid == uid
        } ?: return

        if (FeatureSwitch.isEnabled(6)) {
            // Under FeatureSwitch 6 each product is written once per instance; the add returns
            // false for a product already done.
            if (!appliedProducts.add(product)) return
        }
        val sdkProduct = product.sdkProduct ?: return

        // In the payment phase the details are the stored ones of composites with the same batch
        // and product uid; before it they are built from composites, limited by identity to this
        // item under FeatureSwitch 6 and taking every composite with the switch off.
        val detailSource: MutableList<SdkDiscountDetail> = if (paymentPhase) {
            val matched = composites.filter { item ->
                val bi = item.basketItem as? NormalBasketItem ?: return@filter false
                bi.batchUid == basketItem.batchUid && bi.productUid == sdkProduct.uid
            }
            matched.mapNotNull { compositeDetails[it] }.toMutableList()
        } else {
            val targets = if (FeatureSwitch.isEnabled(6)) {
                composites.filter { it.basketItem === basketItem }
            } else {
                composites
            }
            toDiscountDetails(basketItem, targets).toMutableList()
        }

        // Payment and surcharge details already on the product are removed before the merge, so
        // after it the payment details on the product are those in detailSource, which
        // toDiscountDetails has just put at its front.
        if (!paymentPhase && FeatureSwitch.isEnabled(6) && RamStatic.sdkUserState.appointmentMode && AppSettings.appointmentEnabled) {
            filterSurchargeDetails(product.discountDetails)
                .let { toClean -> product.discountDetails?.filterTo(ArrayList()) { it !in toClean }.also { product.discountDetails = it } }
        }

        // The return value is unused; the call matters only for replacing product.discountDetails.
        mergeProductDiscounts(product, detailSource)

        if (!paymentPhase && RamStatic.sdkUserState.appointmentMode) {
            if (FeatureSwitch.isEnabled(6)) {
                val ownComposites = composites.filter { it.basketItem === basketItem }
                // Sum of discountMoney over the composites built for this very item; used only
                // when appointments are disabled.
                val totalMoneyAfterDiscount = ownComposites.fold(BigDecimal.ZERO) { acc, it -> acc.add(it.discountMoney) }
                // With appointments enabled the amount is the item's total less cash back, floored
                // at zero, e.g. 100 with 30 cash back gives 70; otherwise the item's composite
                // discounts are subtracted from the current amount.
                product.amount = if (AppSettings.appointmentEnabled) {
                    basketItem.getTotalMoney(null, null, null)
                        .subtract(sumCashBackDiscount(basketItem))
                        .max(BigDecimal.ZERO)
                } else {
                    product.amount.subtract(totalMoneyAfterDiscount)
                    }
                // Unit price is amount / qty, e.g. 70 over 2 gives 35; promotionDiscount is that
                // price over sellPrice scaled by percentBase, skipped when sellPrice is zero so
                // nothing divides by zero.
                product.discountedSellPrice = MoneyUtil.divide(product.amount, product.qty)
                if (sdkProduct.sellPrice.signum() != 0) {
                    product.promotionDiscount = MoneyUtil.divide(
                        product.discountedSellPrice.multiply(MoneyUtil.percentBase),
                        sdkProduct.sellPrice
                    )
                }
            } else {
                // Without FeatureSwitch 6 every detail total in detailSource, payment details
                // included, is subtracted from the amount.
                product.amount = product.amount.subtract(detailSource.fold(BigDecimal.ZERO) { acc, item -> acc.add(item.discountTotalAmount) })
            }
            // Returning here leaves the price, tax and fee fields below untouched in appointment
            // mode.
            return
        }

        // The product's own originalSellPrice wins over the SDK product's and is written back
        // below, so it survives sellPrice being replaced.
        val originalSellPrice = when {
            product.originalSellPrice != null -> product.originalSellPrice
            else -> sdkProduct.originalSellPrice
        }
        if (!paymentPhase) {
            // Before payment the SDK sell price becomes the item's original goods price; in the
            // payment phase it is left as is.
            sdkProduct.sellPrice = basketItem.getTotalOriginalPrice(null, null, SubjectType.Goods)
        }
        // Zero when the group, model, configuration or rule is missing.
        val promotionRuleUid = compositeGroup?.discountModel?.promotionRuleConfiguration?.promotionRule?.uid ?: 0L
        product.discountTypes = basketItem.discountTypes
        product.amount = basketItem.getTotalMoney(null, null, null)
        product.promotionUid = promotionRuleUid
        product.promotionDiscount = basketItem.discount
        product.subTotal = basketItem.sellMoneyAfterDiscount
        // Tax and service fee are recomputed only before payment.
        if (!paymentPhase) {
            product.taxFee = basketItem.getTotalTaxMoney(null, null, null)
            SellingManager.setServiceFee(product, basketItem)
        }
        product.discountedSellPrice = basketItem.sellPriceAfterDiscount
        product.originalSellPrice = originalSellPrice
        product.sellAmount = basketItem.getTotalOriginalMoney(null, null, null)

        SellingManager.initProductExtPrice(product, basketItem)
    }

    /**
     * Replaces product.discountDetails with a new list holding the existing details first and the
     * payment details after; a null list on the product counts as empty. Returns the input list
     * unchanged.
     */
    private fun mergeProductDiscounts(product: Product, paymentDiscountDetails: MutableList<SdkDiscountDetail>): MutableList<SdkDiscountDetail> {
        val merged = ArrayList<SdkDiscountDetail>()
        if (ListUtils.isNotEmpty(product.discountDetails)) {
            merged.addAll(product.discountDetails)
        }
        merged.addAll(paymentDiscountDetails)
        product.discountDetails = merged
        return paymentDiscountDetails
    }


    /**
     * Turns each composite into a detail with its per-unit and total discount and credential
     * amounts, rate, type and rule ids, in composite order. In appointment mode with appointments
     * enabled, payment details are then inserted at the front: under FeatureSwitch 6 the non-zero
     * ones stored for this item, otherwise the surcharge-matching ones parsed from the prepay
     * appointment product.
     */
    private fun toDiscountDetails(basketItem: BasketItem, discountComposites: List<DiscountComposite>): MutableList<SdkDiscountDetail> {
        val result = ArrayList<SdkDiscountDetail>()
        if (ListUtils.isNotEmpty(discountComposites)) {
            discountComposites.forEach {
                val detail = SdkDiscountDetail()
                detail.discountAmount = it.discountPrice
                detail.discountTotalAmount = it.discountMoney
                detail.credentialAmount = it.credentialPrice
                detail.credentialTotalAmount = it.credentialMoney
                detail.discountRate = it.discount
                detail.discountType = it.discountType.name
                // findMethodForDetail and filterPaymentDetails later read the discountInfo of a
                // PAYMENT_DISCOUNT detail as a pay method code.
                compositeIndexes[it]?.let { index ->
                    if (FeatureSwitch.isEnabled(6)) {
                        detail.type = DiscountModelType.PAYMENT_DISCOUNT.name
                        detail.discountInfo = index.toString()
                    }
                }
                it.promotionRuleUid?.let { uid ->
                    detail.discountRuleUid = uid
                }
                it.promotionRuleUserId?.let { userId -> detail.promotionRuleUserId = userId.toInt() }
                detail.customerPrivilegeCardItemId = (it.customerPrivilegeCardItemId)
                result.add(detail)
            }
        }

        if (FeatureSwitch.isEnabled(6) && RamStatic.sdkUserState.appointmentMode && AppSettings.appointmentEnabled) {
            val paymentDiscounts: MutableList<SdkDiscountDetail> =
                itemDiscountDetails.get(basketItem) ?: mutableListOf()
            result.addAll(0, paymentDiscounts.filter { it.discountTotalAmount.signum() != 0 })

        } else if (RamStatic.sdkUserState.appointmentMode && AppSettings.appointmentEnabled) {
            //预付预约模式下，把预约商品上对应的支付折扣信息接到明细前面
            val aps: List<ApProduct> = RamStatic.sdkUserState.state.prepayAppointment.products
            val prepayDiscountDetails: MutableList<SdkDiscountDetail>? = aps.find { basketItem.productUid == it.productUid }.let { ap ->
                JsonUtil.parseList(ap?.discountDetails, SdkDiscountDetail::class.java)
            }
            if (ListUtils.isNotEmpty(prepayDiscountDetails)) {
                result.addAll(0, filterSurchargeDetails(prepayDiscountDetails))
            }
        }

        return result
    }

    /**
     * Entry point for the payment phase: splits the payments' only-pay discounts across the
     * current result's basket items; attachDiscounts afterwards uses the details recorded here.
     */
    fun applyPaymentDiscounts(payments: List<SdkTicketPayment>) {
        val basketItems = getDiscountResult2().discountBasketItems
        applyOnlyPayDiscounts(payments, basketItems)
    }

    /**
     * Spreads each snapshot detail of each payment over the chargeable items in proportion to
     * their payment-model totals, building one composite for each item that gets a positive share.
     * Clearing composites and compositeDetails first makes each call replace earlier allocations
     * instead of adding to them.
     */
    private fun applyOnlyPayDiscounts(payments: List<SdkTicketPayment>, items: List<BasketItem>) {
        paymentPhase = true
        composites.clear()
        compositeDetails.clear()
        val priceMode = DiscountModel(DiscountModelType.PAYMENT_DISCOUNT)
        // Only normal items with positive quantity and positive total under the PAYMENT_DISCOUNT
        // model share discounts; baseMoneys holds those totals in the same order, so one index
        // names the same item in both lists.
        val baseItems = items.filter {
            it is NormalBasketItem
                    && it.quantity.signum() > 0
                    && it.getTotalMoney(priceMode, null, null).signum() > 0
        }
        val baseMoneys = ArrayList<BigDecimal>(baseItems.size)
        baseItems.forEach { item ->
            baseMoneys.add(item.getTotalMoney(priceMode, null, null))
        }
        payments.forEach { payment ->
            val details = payment.onlyPayDiscountDetails ?: return@forEach
            // A payment's snapshot must add up exactly to its paymentDiscountAmount, compared with
            // compareTo so 5.0 equals 5.00; otherwise require throws IllegalArgumentException,
            // with composites from earlier payments already built.
            val snapshotTotal = details.fold(BigDecimal.ZERO) { acc, detail -> acc.add(detail.discountTotalAmount ?: BigDecimal.ZERO) }
            require(snapshotTotal.compareTo(payment.paymentDiscountAmount) == 0) {
                "OnlyPay discount snapshot does not match net payment discount"
            }
            details.forEach { snapshotDetail ->
                val amount = snapshotDetail.discountTotalAmount ?: BigDecimal.ZERO
                if (amount.signum() == 0) return@forEach
                // Negative amounts are split on their absolute value and the sign put back on each
                // line, so one path handles both: -10 is split as 10 and every line stored
                // negative.
                val sign = if (amount.signum() < 0) BigDecimal("-1") else BigDecimal.ONE
                var remainingDiscount = amount.abs()
                // Credential defaults to the whole amount for open-income details and to zero
                // otherwise; after the sign it must lie between zero and the discount, or require
                // throws.
                var remainingIncome = (snapshotDetail.credentialTotalAmount ?: if (snapshotDetail.isOpenIncome == true) amount else BigDecimal.ZERO)
                    .multiply(sign)
                require(remainingIncome.signum() >= 0 && remainingIncome <= remainingDiscount)
                var remainingBase = BigDecimal.ZERO
                baseMoneys.forEach { remainingBase = remainingBase.add(it) }
                // With no chargeable items there is nothing to split, and the detail is skipped
                // without a composite.
                if (remainingBase.signum() == 0) return@forEach
                // 按商品金额比例分摊折扣和入账金额，最后一项承担剩余部分
                baseMoneys.forEachIndexed { index, baseMoney ->
                    val isLast = index == baseMoneys.lastIndex
                    // Proportional share, whole amounts: bases 60 and 40, discount 10, credential
                    // 5. The first line gets 10*60/100 = 6 and credential 5*6/10 = 3; the last
                    // line takes the remainder, 4 and 2, so rounding error lands on it.
                    val lineDiscount = if (isLast) remainingDiscount else {
                        NumberUtil.getMoneyAfterRound(remainingDiscount.multiply(baseMoney).divide(remainingBase, NumberUtil.DefaultDigit, RoundingMode.HALF_UP))
                            .min(remainingDiscount).max(BigDecimal.ZERO)
                    }
                    // Credential is shared in step with the line discount. Its lower bound keeps
                    // the credential left no larger than the discount left: with 5 of 10
                    // remaining, a line of 6 must take at least 1, so the last line never gets
                    // more credential than discount.
                    val lineIncome = if (isLast) remainingIncome else {
                        if (remainingDiscount.signum() == 0) BigDecimal.ZERO
                        else NumberUtil.getMoneyAfterRound(remainingIncome.multiply(lineDiscount).divide(remainingDiscount, NumberUtil.DefaultDigit, RoundingMode.HALF_UP))
                            .min(lineDiscount).min(remainingIncome).max(remainingIncome.subtract(remainingDiscount.subtract(lineDiscount)).max(BigDecimal.ZERO))
                    }
                    // A line whose share rounds to zero gets no composite but still uses up its
                    // base.
                    if (lineDiscount.signum() > 0) {
                        val detail = copyDetail(snapshotDetail).apply {
                            discountTotalAmount = lineDiscount.multiply(sign)
                            // Per-unit figures are the signed totals divided by the item's
                            // quantity and rounded as prices.
                            discountAmount = NumberUtil.getPriceAfterRound(discountTotalAmount.divide(baseItems[index].quantity, NumberUtil.DefaultDigit, RoundingMode.HALF_UP))
                            credentialTotalAmount = lineIncome.multiply(sign)
                            credentialAmount = NumberUtil.getPriceAfterRound(credentialTotalAmount.divide(baseItems[index].quantity, NumberUtil.DefaultDigit, RoundingMode.HALF_UP))
                        }
                        // With no pay method the composite takes its rule from the copied detail;
                        // it is only recorded here, not attached to the item.
                        createPaymentComposite(baseItems[index], detail, null).also {
                            composites.add(it)
                            compositeDetails[it] = detail
                        }
                    }
                    remainingDiscount = remainingDiscount.subtract(lineDiscount)
                    remainingIncome = remainingIncome.subtract(lineIncome)
                    remainingBase = remainingBase.subtract(baseMoney)
                }
                // Both remainders must be zero after the last line; check throws
                // IllegalStateException otherwise.
                check(remainingDiscount.signum() == 0 && remainingIncome.signum() == 0)
            }
        }
    }

    /**
     * Copies the rule ids, type info, discount info and open-income flag of a snapshot detail but
     * none of its amounts, which the caller sets; the type is fixed and the receipt flags mark
     * open income only when isOpenIncome is true.
     */
    private fun copyDetail(source: SdkDiscountDetail): SdkDiscountDetail = SdkDiscountDetail().also {
        it.type = "goods"
        it.discountType = source.discountType
        it.discountRate = source.discountRate
        it.discountRuleUid = source.discountRuleUid
        it.promotionRuleUserId = source.promotionRuleUserId
        it.typeInfo = source.typeInfo
        it.discountInfo = source.discountInfo
        it.customerPrivilegeCardItemId = source.customerPrivilegeCardItemId
        it.isOpenIncome = source.isOpenIncome
        it.isReceiptCoupon = 0
        it.isReceiptOpenIncome = if (source.isOpenIncome == true) 1 else 0
        it.isCoupon = false
        it.isThirdRuleDiscount = source.isThirdRuleDiscount
    }

    companion object {
        /**
         * Under FeatureSwitch 6 a pay method with that code and a negative surcharge comes first;
         * otherwise, or when none is found, the first effective pay method with that code and a
         * surcharge rule uid and user id is returned.
         */
        private fun findSurchargeMethod(payMethodCode: Int): SdkCustomerPayMethod? {
            if (FeatureSwitch.isEnabled(6)) {
                RamStatic.findPayMethodByCode(payMethodCode)?.takeIf { it.surcharge?.signum() == -1 }?.let { return it }
            }
            return RamStatic.effectivePayMethods.firstOrNull {
                it.surchargePromotionRuleUid != null
                        && it.surchargePromotionRuleUserId != null
                        && it.code == payMethodCode
            }
        }

        /**
         * Totals the cash-back details on the sale product behind this item, matched by product
         * uid and batch uid, leaving out those already present as composites on the item with the
         * same rule uid and user id. Zero unless appointments are enabled and coupon logs exist.
         * E.g. cash-back details of 10 and 20, where the 20 already has a composite, give 10.
         */
        private fun sumCashBackDiscount(basketItem: BasketItem): BigDecimal {
            val state = RamStatic.sdkUserState.state
            //预付预约模式下，需要扣掉返现的优惠
            if (!AppSettings.appointmentEnabled ||
                state.appointmentCouponLogs.isNullOrEmpty()) return BigDecimal.ZERO
            // A non-normal item has no batch uid here, so it matches only products whose
            // batchAddUid is null.
            val product: Product? = state.salingPlus.find {
                it.sdkProduct.uid == basketItem.productUid && it.batchAddUid == (basketItem as? NormalBasketItem)?.batchUid
            }
            if (product == null) return BigDecimal.ZERO

            //抓出来买单产品包含的折扣
            val listDetail = product.discountDetails.orEmpty().filter {
                DiscountType.PROMOTION_CASH_BACK.name == it.discountType
                        && basketItem.discountComposites.none { dc ->
                    dc.promotionRuleUid == it.discountRuleUid
                            && dc.promotionRuleUserId?.toInt() == it.promotionRuleUserId
                }
            }
            //总返现
            return listDetail.fold(BigDecimal.ZERO) { acc, it -> acc.add(it.discountTotalAmount ?: BigDecimal.ZERO) }
        }

        fun hasSurcharge(payMethodCode: Int): Boolean = findSurchargeMethod(payMethodCode) != null

        /**
         * Under FeatureSwitch 6 a PAYMENT_DISCOUNT detail names its pay method by the code in
         * discountInfo, and text that isn't an integer gives null. Any other detail goes to the
         * first effective pay method whose surcharge rule uid and user id both equal the detail's.
         */
        fun findMethodForDetail(discountDetail: SdkDiscountDetail): SdkCustomerPayMethod? {
            if (FeatureSwitch.isEnabled(6) && discountDetail.type == DiscountModelType.PAYMENT_DISCOUNT.name) {
                return discountDetail.discountInfo?.toIntOrNull()?.let { RamStatic.findPayMethodByCode(it) }
            }
            return RamStatic.effectivePayMethods.firstOrNull {
                it.surchargePromotionRuleUid != null
                        && it.surchargePromotionRuleUserId != null
                        && discountDetail.discountRuleUid == it.surchargePromotionRuleUid
                        && discountDetail.promotionRuleUserId == it.surchargePromotionRuleUserId
            }
        }

        /**
         * Builds a composite in its own new PAYMENT_DISCOUNT group, so every call yields a
         * distinct group. The rule comes from the pay method's surcharge rule when one is given,
         * otherwise from the detail's rule ids and type info name, empty if absent. Amounts and
         * rate are copied from the detail and quantity from the item; it is typed ENTIRE_DISCOUNT
         * on subject Sell, calculated by money, with mode No_Enjoy_Promotion.
         */
        private fun createPaymentComposite(basketItem: BasketItem, discountDetail: SdkDiscountDetail, sdkCustomerPayMethod: SdkCustomerPayMethod? = null): DiscountComposite {
            val discountModel = DiscountModel(DiscountModelType.PAYMENT_DISCOUNT)
            val group = DiscountCompositeGroup(discountModel)
            val promotionRule = PromotionRule().apply {
                if (sdkCustomerPayMethod != null) {
                    uid = sdkCustomerPayMethod.surchargePromotionRuleUid!!.toLong()
                    userId = sdkCustomerPayMethod.surchargePromotionRuleUserId.toInt().toLong()
                    name = sdkCustomerPayMethod.surchargePromotionRule.name
                } else {
                    uid = discountDetail.discountRuleUid
                    userId = discountDetail.promotionRuleUserId.toLong()
                    name = discountDetail.typeInfo?.name ?: ""
                }
            }
            group.discountModel.promotionRuleConfiguration.promotionRule = promotionRule

            val result = DiscountComposite(group, basketItem)
            return result.apply {
                discountType = DiscountType.ENTIRE_DISCOUNT
                subjectType = SubjectType.Sell
                calculateType = CalculateType.Money
                discountMode = DiscountMode.No_Enjoy_Promotion
                quantity = basketItem.quantity
                discount = discountDetail.discountRate
                discountPrice = discountDetail.discountAmount
                discountMoney = discountDetail.discountTotalAmount
                credentialPrice = discountDetail.credentialAmount
                credentialMoney = discountDetail.credentialTotalAmount
            }
        }

        /**
         * Merges the non-zero only-pay details of all payments into one ticket line per rule uid,
         * rule user id, open-income flag and activity name, kept in first-seen order; the name
         * falls back to the payment's. Two details of 5 with credential 2 under one key give total
         * 10, receipt amount 6 and times 2.
         */
        @JvmStatic
        fun summarizeTicketDiscounts(payments: List<SdkTicketPayment>?): List<TicketDiscountDetailDto> {
            val result = linkedMapOf<String, TicketDiscountDetailDto>()
            payments.orEmpty().forEach { payment ->
                payment.onlyPayDiscountDetails.orEmpty().forEach { detail ->
                    val amount = detail.discountTotalAmount ?: BigDecimal.ZERO
                    if (amount.signum() == 0) return@forEach
                    val activityName = detail.typeInfo?.name ?: payment.name.orEmpty()
                    val key = "${detail.discountRuleUid}:${detail.promotionRuleUserId}:${detail.isOpenIncome == true}:$activityName"
                    val ticketDetail = result.getOrPut(key) {
                        TicketDiscountDetailDto().apply {
                            this.activityName = activityName
                            activityType = DiscountType.ENTIRE_DISCOUNT.getTypeValue()
                            promotionRuleUid = detail.discountRuleUid
                            promotionRuleUserId = detail.promotionRuleUserId.toLong()
                            discountTimes = 0
                            discountTotalAmount = BigDecimal.ZERO
                            receiptDiscountAmount = BigDecimal.ZERO
                            isOpenIncome = detail.isOpenIncome
                            isReceiptCoupon = 0
                            isReceiptOpenIncome = if (detail.isOpenIncome == true) 1 else 0
                            isCoupon = false
                        }
                    }
                    ticketDetail.discountTotalAmount = ticketDetail.discountTotalAmount!!.add(amount)
                    // Credential defaults as in applyOnlyPayDiscounts, so an open-income detail
                    // without a credential adds nothing to the receipt amount.
                    var credential = detail.credentialTotalAmount ?: if (detail.isOpenIncome == true) amount else BigDecimal.ZERO
                    ticketDetail.receiptDiscountAmount = ticketDetail.receiptDiscountAmount!!.add(amount.subtract(credential))
                    ticketDetail.discountTimes = ticketDetail.discountTimes!!.toInt() + 1
                }
            }
            return result.values.toList()
        }

        /**
         * Selects the details belonging to the given payments. Under FeatureSwitch 6 it first
         * takes PAYMENT_DISCOUNT details whose discountInfo equals a payment's method code as
         * text. Then, for each payment whose method has a surcharge rule, it adds details with
         * that rule uid, also requiring the rule user id and skipping duplicates under the switch.
         * Null or empty input gives an empty list.
         */
        fun filterPaymentDetails(payments: List<SdkTicketPayment>?, discountDetails: List<SdkDiscountDetail?>?): List<SdkDiscountDetail> {
            val result = ArrayList<SdkDiscountDetail>()

            if (FeatureSwitch.isEnabled(6) && payments != null && discountDetails != null) {
                discountDetails.filterNotNull().forEach { detail ->
                    if (detail.type == DiscountModelType.PAYMENT_DISCOUNT.name) {
                        if (payments.any { it.payMethodCode.toString() == detail.discountInfo }) {
                            // contains compares with equals, so an equal detail is kept once.
                            if (!result.contains(detail)) result.add(detail)
                        }

                    }
                }
            }
            if (payments == null || discountDetails == null) return result

            if (!ListUtils.isNotEmpty(payments)) return result

            if (!ListUtils.isNotEmpty(discountDetails) || !ListUtils.isNotEmpty(payments)) return result


            payments.forEach { payment ->

                val payMethod = RamStatic.findPayMethodByCode(payment.payMethodCode) ?: return@forEach

                val surchargeRule = payMethod.surchargePromotionRule ?: return@forEach

                discountDetails.forEach { detail ->
                    if (detail == null || detail.discountRuleUid != surchargeRule.uid) return@forEach

                    if (FeatureSwitch.isEnabled(6)) {
                        if (detail.promotionRuleUserId != payMethod.surchargePromotionRuleUserId) return@forEach

                        if (!result.contains(detail)) result.add(detail)
                    } else {
                        // With the switch off a detail matching the rule of several payments is
                        // added once per payment.
                        result.add(detail)
                    }

                }
            }
            return result
        }

        /**
         * Returns a new list of the payment-related details: PAYMENT_DISCOUNT ones under
         * FeatureSwitch 6, and any whose rule uid and user id match an effective pay method's
         * surcharge rule. The input is left untouched; null or empty input gives an empty list.
         */
        fun filterSurchargeDetails(discountDetails: MutableList<SdkDiscountDetail>?): ArrayList<SdkDiscountDetail> {
            val result = ArrayList<SdkDiscountDetail>()
            if (!ListUtils.isNotEmpty(discountDetails)) return result
            discountDetails!!.forEach { detail ->
                if (FeatureSwitch.isEnabled(6) && detail.type == DiscountModelType.PAYMENT_DISCOUNT.name) {
                    result.add(detail)
                    return@forEach
                }
                if (RamStatic.effectivePayMethods.any {
                        it.surchargePromotionRuleUid != null
                                && it.surchargePromotionRuleUserId != null
                                && it.surchargePromotionRuleUid == detail.discountRuleUid
                                && it.surchargePromotionRuleUserId == detail.promotionRuleUserId
                    }) {
                    result.add(detail)
                }

            }

            return result
        }

        /**
         * Rebuilds the pay-method lines of a discount analysis list. The last SURCHARGE_FEE entry
         * is taken out first. Then, for each pay method, it adds one line per matching non-zero
         * amount in paymentDiscountResult when that map is non-empty and some pay method has a
         * surcharge; otherwise it puts the removed entry back renamed. Under FeatureSwitch 6 pay
         * methods are deduplicated by code, so each code is handled once.
         */
        fun appendPaymentAnalysis(discountAnalysisList: MutableList<DiscountAnalysis>?) {
            val payMethods = RamStatic.sdkUserState.state.payMethods
            if (!ListUtils.isEmpty(payMethods) || (!FeatureSwitch.isEnabled(6) && payMethods.size <= 1)) {
                if (discountAnalysisList == null) {
                    return
                }
                if (!FeatureSwitch.isEnabled(6) && discountAnalysisList.isEmpty()) {
                    return
                }
                //从数据list中移除支付方式相关的折扣记录信息
                var paymentDiscountIndex = -1
                (0 until discountAnalysisList.size).forEach {
                    if (discountAnalysisList[it].activityType == ActivityType.SURCHARGE_FEE) {
                        paymentDiscountIndex = it
                    }
                }
                var savedDisountAnalysis: DiscountAnalysis? =
                    if (paymentDiscountIndex >= 0) {
                        discountAnalysisList.removeAt(paymentDiscountIndex)
                    } else {
                        null
                    }

                val finalPayMethods: List<Paymethod> = if (FeatureSwitch.isEnabled(6)) {
                    payMethods.distinctBy { it.code }
                } else {
                    payMethods
                }
                finalPayMethods.forEach { paymethod ->
                    if (
                        RamStatic.sdkUserState.state.paymentDiscountResult.isNotEmpty() && hasSurchargeMethod(payMethods)
                    ) {
                        // Each key is a pay method code as text; only the entry for the current
                        // pay method adds a line, so the outer loop over methods decides how often
                        // an entry is used.
                        RamStatic.sdkUserState.state.paymentDiscountResult.forEach {
                            RamStatic.findPayMethodByCode(it.key.toInt())?.let { method ->
                                if (method.surchargePromotionRule == null) {
                                    if (!FeatureSwitch.isEnabled(6)) return@forEach
                                    if (method.surcharge?.signum() != -1) return@forEach
                                }
                                if (paymethod.code != method.code) return@forEach
                                if (it.value == null || it.value.compareTo(BigDecimal.ZERO) == 0) return@forEach
                                DiscountAnalysis().also { analysis ->
                                    analysis.activityName = method.surchargePromotionRule?.name ?: method.displayName + "折扣"
                                    analysis.activityType = if (method.surchargePromotionRule != null) ActivityType.PROMOTION_COMBO else ActivityType.PAYMENT_DISCOUNT
                                    analysis.usedTimes = 1
                                    analysis.discountAmount = it.value
                                    analysis.ruleUid = method.surchargePromotionRuleUid
                                    analysis.ruleUserId = method.surchargePromotionRuleUserId
                                    discountAnalysisList.add(analysis)
                                }
                            }
                        }
                    } else {
                        // The removed entry is added once, renamed after the first pay method. Its
                        // code must resolve to a method, or this throws.
                        savedDisountAnalysis?.let {
                            // The first suffix is used only for a positive surcharge; a zero,
                            // negative or missing surcharge gives the second.
                            RamStatic.findPayMethodByCode(paymethod.code)!!.let { method ->
                                it.activityName = String.format(
                                    "%s%s",
                                    method.displayName,
                                    method.surcharge?.signum()?.takeIf { it > 0 }?.let { "附加费" } ?: "折扣"
                                )
                                it.activityType = ActivityType.PROMOTION_COMBO
                                discountAnalysisList.add(it)
                                savedDisountAnalysis = null
                            }
                        }
                    }

                }
            }
        }

        /**
         * True at the first pay method whose resolved method has a surcharge rule, or under
         * FeatureSwitch 6 a negative surcharge. Every code checked must resolve through
         * findPayMethodByCode, since the rule check dereferences the method with !!.
         */
        fun hasSurchargeMethod(payMethods: List<Paymethod>?): Boolean {
            if (!ListUtils.isNotEmpty(payMethods)) {
                return false
            }
            payMethods!!.forEach { paymethod ->
                val method = RamStatic.findPayMethodByCode(paymethod.code)
                if (FeatureSwitch.isEnabled(6) && method?.surcharge?.signum() == -1) {
                    return true
                }
                if (method!!.surchargePromotionRule != null) {
                    return true
                }
            }
            return false
        }

        /**
         * Pairs product uids with the filtered payment details purely by position, mapping each
         * uid to the detail's per-unit discountAmount: uids [11, 12] with details of 1.5 and 2
         * give {11=1.5, 12=2}. An empty side or counts that differ give an empty map; a repeated
         * uid keeps the later value.
         */
        fun mapProductDiscounts(
            productUids: List<Long>,
            payments: List<SdkTicketPayment>?,
            discountDetails: List<SdkDiscountDetail?>?
        ): HashMap<Long, BigDecimal> {
            val result = HashMap<Long, BigDecimal>()

            val payDiscounts = filterPaymentDetails(payments, discountDetails)
            if (
                !ListUtils.isNotEmpty(productUids)
                || !ListUtils.isNotEmpty(payDiscounts)
                || productUids.size != payDiscounts.size
            ) {
                return result
            }

            for (i in productUids.indices) {
                result[productUids[i]] = payDiscounts[i].discountAmount
            }
            return result
        }

        /**
         * True when any payment's method has a surcharge rule; a payment whose code resolves to no
         * method counts as having none.
         */
        fun hasSurchargeRule(payMethods: List<SdkTicketPayment>?): Boolean {
            if (!ListUtils.isNotEmpty(payMethods)) {
                return false
            }
            payMethods!!.forEach { sdkTicketPayment ->
                val method = RamStatic.findPayMethodByCode(sdkTicketPayment.payMethodCode)
                if (method?.surchargePromotionRule != null) {
                    return true
                }
            }
            return false
        }
    }

}
