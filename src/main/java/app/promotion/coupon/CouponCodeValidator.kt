/*
 * Checks a scanned or typed coupon code against backend services. Each accepted code becomes a
 * coupon paired with the one product or combo group it applies to, and each rejection is reported
 * through showMessage. A subclass supplies the four UI callbacks, and submitCouponCode is the
 * entry point. When the type lookup routes to fetchCouponInfo, one input can expand into several
 * codes held in codes. validateValririoCode and validateNextCode then work through that queue one
 * code per asynchronous callback, collecting results in couponAndSuitableProducts until the queue
 * empties and showCouponsToApply runs. The three fields are shared across those callbacks, and
 * each new type query clears the two lists.
 */
package app.promotion.coupon

import cn.valririo.www.android_phone_pos.valririo.R
import app.common.AppSettings
import app.common.RamStatic
import app.config.requestSuitableDetails
import app.db.ProductTable
import app.db.PromotionComboGroupDao
import app.promotion.PromotionScopeChecker
import app.selling.BasketItemBuilder
import app.selling.DiscountCalculator
import app.weborder.CouponService
import app.weborder.CustomerService
import cn.garravan.valririo.checkout.domain.PromotionComboGroup
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CouponDetail
import cn.valririo.www.mo.FindCouponResult
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.outerCoupon.CouponAndSuitableProduct
import cn.valririo.www.mo.outerCoupon.ThirdCouponSuitableDetail
import cn.valririo.www.mo.outerCoupon.ThirdCouponTypeResponse
import cn.valririo.www.util.AuxiliaryQuantityUtil
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkPromotionCombo
import cn.valririo.www.vo.SdkPromotionComboGroup
import cn.valririo.www.vo.SdkPromotionCoupon
import cn.valririo.www.vo.TicketItemPackage
import java.math.BigDecimal

abstract class CouponCodeValidator {
    /**
     * Stays null until the type lookup takes the branch that calls fetchCouponInfo.
     * queryValririoCoupon does not reset it.
     */
    private var thirdPartyCouponCode: String? = null
    /**
     * Queue of codes still to validate, with the head validated next. Only fetchCouponInfo fills
     * it. On the direct path it stays empty, so validateNextCode finds it empty after the first
     * success.
     */
    private val codes = ArrayList<String>()
    /**
     * Collects one entry per validated code and is handed as this same list instance to
     * showCouponsToApply.
     */
    private val couponAndSuitableProducts = ArrayList<CouponAndSuitableProduct>()

    /**
     * Called at the start of fetchSuitableDetail and queryValririoCoupon only, not before the
     * follow-up requests those methods start.
     */
    abstract fun showProgress()
    abstract fun showMessage(msg: String)
    abstract fun showCouponsToApply(couponAndSuitableProducts: List<CouponAndSuitableProduct>)
    abstract fun showSuitableDetail(code: String, thirdCouponSuitableDetail: ThirdCouponSuitableDetail)

    /**
     * paymethodCode is used only on the type-2 path. Any validCouponType other than 2, including 0
     * or 3, goes through the coupon type lookup.
     */
    fun submitCouponCode(paymethodCode: Int, code: String, validCouponType: Int) {
        // Type 2 is checked against the suitable products/packages of the pay method; others look up the coupon type first
        if (validCouponType == 2) {
            fetchSuitableDetail(paymethodCode, code)
        } else {
            queryValririoCoupon(code, validCouponType)
        }
    }

    private fun fetchSuitableDetail(paymethodCode: Int, code: String) {
        showProgress()
        // The result arrives asynchronously. Every outcome ends in exactly one callback:
        // showMessage or showSuitableDetail.
        requestSuitableDetails(paymethodCode.toString(), code)
            .onSuccess { data ->
                if (data.isSuccess) {
                    // A detail is accepted only when exactly one product or exactly one package is
                    // suitable, never both.
                    val detail = data.result as ThirdCouponSuitableDetail
                    val suitableProducts = detail.suitableProductSet
                    val suitablePackages = detail.suitablePackageSet
                    // Example: products [A] with packages empty passes all checks. Products [A, B]
                    // fails at warn_2. Products [A] with packages [P] fails here at warn_1, even
                    // though each set holds one entry.
                    if (suitableProducts.isNullOrEmpty() && suitablePackages.isNullOrEmpty()) {
                        showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_12))
                        return@onSuccess
                    }
                    if (!suitableProducts.isNullOrEmpty() && !suitablePackages.isNullOrEmpty()) {
                        showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_1))
                        return@onSuccess
                    }
                    // After the previous check only one of the sets can be non-empty, so these two
                    // checks look only at the count.
                    if (!suitableProducts.isNullOrEmpty() && suitableProducts.size > 1) {
                        showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_2))
                        return@onSuccess
                    }
                    if (!suitablePackages.isNullOrEmpty() && suitablePackages.size > 1) {
                        showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_3))
                        return@onSuccess
                    }
                    showSuitableDetail(code, detail)
                } else {
                    showMessage(data.allErrorMessage)
                }
            }
            .onError { e ->
                showMessage(ApiRespondData.getVolleyErrorString(e))
            }
    }

    private fun queryValririoCoupon(code: String, validCouponType: Int) {
        // Clearing before the request keeps codes and results from an earlier submission out of
        // this one.
        codes.clear()
        couponAndSuitableProducts.clear()
        showProgress()
        CouponService.queryCouponType(code, null)
            .onSuccess { data ->
                if (data.isSuccess) {
                    val typeResponse = data.result as ThirdCouponTypeResponse
                    val sourceType = typeResponse.sourceType
                    // The source type returned by the server picks the path. The third-party
                    // branch expands the code through fetchCouponInfo and later forces type 3.
                    // Other sources validate the typed code directly with the caller's type.
                    if (DiscountCalculator.isDouyinSource(sourceType)) {
                        // Only this path sets thirdPartyCouponCode; validateValririoCode copies it
                        // onto each coupon.
                        thirdPartyCouponCode = code
                        fetchCouponInfo(code, sourceType)
                    } else {
                        validateValririoCode(code, validCouponType, sourceType)
                    }
                } else {
                    showMessage(data.allErrorMessage)
                }
            }
            .onError { e ->
                showMessage(ApiRespondData.getVolleyErrorString(e))
            }
    }

    private fun fetchCouponInfo(code: String, scanningSourceType: Int) {
        codes.clear()
        couponAndSuitableProducts.clear()
        CouponService.queryCouponInfo(code, null, scanningSourceType, null)
            .onSuccess { data ->
                if (data.isSuccess) {
                    // The result is the list of codes behind the scanned one. An empty or null
                    // array means nothing was found for the code.
                    val result = data.result as Array<String>?
                    if (!result.isNullOrEmpty()) {
                        codes.addAll(result)
                        // The raw response body is parsed a second time as FindCouponResult to
                        // obtain couponDetails, whose amounts are later matched to each code.
                        val couponResult = JsonUtil.gson().fromJson(data.raw, FindCouponResult::class.java)
                        // The session's findCouponResults is created with capacity 8 if missing,
                        // otherwise emptied. Either way it ends up holding only this one result.
                        RamStatic.sdkUserState.sellingData.let { d ->
                            var results = d.findCouponResults
                            if (results == null) {
                                results = ArrayList(8)
                                d.findCouponResults = results
                            } else {
                                results.clear()
                            }
                            RamStatic.sdkUserState.sellingData.findCouponResults!!.add(couponResult)
                        }
                        // Codes found for a third-party coupon are validated as type 3
                        validateValririoCode(codes[0], 3, scanningSourceType, couponResult.couponDetails)
                    } else {
                        val warnText = ManagerApp.getInstance().getString(R.string.coupon_info_error, code)
                        showMessage(warnText)
                    }
                } else {
                    showMessage(data.allErrorMessage)
                }
            }
            .onError { e -> showMessage(ApiRespondData.getVolleyErrorString(e)) }
    }

    private fun validateValririoCode(
        code: String,
        validCouponType: Int,
        sourceType: Int,
        couponDetails: Array<CouponDetail>? = null
    ) {
        // Runs once per code. On the third-party path it is re-entered through validateNextCode
        // for each remaining queued code.
        CustomerService.validatePromotionCoupon(code, null)
            .onSuccess { data ->
                if (data.isSuccess) {
                    val coupon = data.result as SdkPromotionCoupon

                    // The single-item list goes through findUsedCoupons. Any coupon returned
                    // rejects the code, and the message is formatted from its name,
                    // usageLimitTimes and customerAlreadyUsedCodeCount.
                    val usedCoupons = DiscountCalculator.findUsedCoupons(arrayListOf(coupon))
                    if (usedCoupons.isNotEmpty()) {
                        val usedCoupon = usedCoupons[0]
                        val warnText = ManagerApp.getInstance().getString(
                            R.string.invalid_coupon_warning,
                            usedCoupon.name,
                            usedCoupon.usageLimitTimes,
                            usedCoupon.customerAlreadyUsedCodeCount
                        )
                        showMessage(warnText)
                        return@onSuccess
                    }

                    // A sourceType already sent by the server is kept and is filled from the
                    // parameter only when missing. type is always overwritten with
                    // validCouponType.
                    var simpleCodeInfo = coupon.simpleCodeInfo
                    if (simpleCodeInfo == null) {
                        simpleCodeInfo = SdkPromotionCoupon.SimpleCodeInfo().apply {
                            this.sourceType = sourceType
                        }
                        coupon.simpleCodeInfo = simpleCodeInfo
                    } else if (simpleCodeInfo.sourceType == null) {
                        simpleCodeInfo.sourceType = sourceType
                    }
                    simpleCodeInfo.type = validCouponType

                    coupon.thirdPartCouponSourceType = sourceType
                    coupon.thirdPartCouponCode = thirdPartyCouponCode

                    // The customer check applies only when the setting is on and the coupon has a
                    // non-zero createdByCustomerUid. Example: a uid of 0 or null skips it, while
                    // uid 42 requires that the current sale's customer has uid 42.
                    if (AppSettings.requireCustomerForCoupon) {
                        val couponCustomerUid = simpleCodeInfo.createdByCustomerUid
                        if (couponCustomerUid != null && couponCustomerUid != 0L) {
                            val customer = RamStatic.sdkUserState.sellingData.customer
                            if (customer == null || couponCustomerUid != customer.uid) {
                                showMessage(ManagerApp.getInstance().getString(R.string.coupon_need_customer))
                                return@onSuccess
                            }
                        }
                    }

                    // A coupon whose source type passes isDouyinSource is accepted only with type
                    // 3, which only the fetchCouponInfo path supplies. The message text depends on
                    // AppSettings.supportDouyin.
                    val infoSourceType = simpleCodeInfo.sourceType
                    if (infoSourceType != null && DiscountCalculator.isDouyinSource(infoSourceType)) {
                        if (validCouponType != 3) {
                            val warnText =
                                if (AppSettings.supportDouyin) ManagerApp.getInstance()
                                    .getString(R.string.douyin_coupon_warning) else ManagerApp.getInstance()
                                    .getString(R.string.douyin_coupon_warning2)
                            showMessage(warnText)
                            return@onSuccess
                        }
                    }

                    ItemAmountUtil.prepareCoupon(coupon)

                    val c = CustomerPromotionCoupon.Builder(true, code, coupon).create()

                    // couponDetails is non-null only on the fetchCouponInfo path. The detail whose
                    // code equals this code supplies the pay and platform amounts, and a code with
                    // no match leaves them unset.
                    if (couponDetails != null) {
                        val detail = couponDetails.firstOrNull {
                            it.code == code
                        }
                        if (detail != null) {
                            coupon.thirdPartCouponPayAmount = detail.payAmount
                            coupon.thirdPartCouponPlatformAmount = detail.platformAmount
                        }
                    }

                    c.type = validCouponType
                    // simpleCodeInfo.sourceType cannot be null here, because the steps above fill
                    // it from the non-null sourceType parameter. The same holds at the later
                    // non-null assertions.
                    c.sourceType = simpleCodeInfo.sourceType ?: 0
                    c.originalCode = code
                    val arrayList = ArrayList<CustomerPromotionCoupon>()
                    arrayList.add(c)
                    // The scope is built from the current customer and this one coupon. Result
                    // code 0 means the coupon can apply, codes 1–4 map to specific warnings, and
                    // any other code shows nothing at all.
                    val promotionScope = BasketItemBuilder.buildPromotionScope(
                        RamStatic.sdkUserState.sellingData.customer,
                        arrayList
                    )
                    val scopeCode = promotionScope.resultCode
                    val scope = promotionScope.promotionProductScope
                    when (scopeCode) {
                        0 -> {
                            if (PromotionScopeChecker.isOutOfBound(scope)) {
                                showMessage(ManagerApp.getInstance().getString(R.string.bound_items_out_of_warning))
                                return@onSuccess
                            }

                            // The duplicate check is skipped when the input equals the coupon's
                            // enabled custom code. Otherwise a coupon already in the sale with the
                            // same uid and the same non-null code is rejected.
                            if (!matchesCustomCode(coupon, code) && isDuplicateCoupon(coupon)) {
                                showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_5))
                                return@onSuccess
                            }

                            // For a combo-group scope, the promotion is cast to
                            // PromotionComboGroup and must also exist in the local table by uid.
                            // Its entry carries the group and a null product.
                            if (PromotionScopeChecker.isComboGroup(scope)) {
                                val promotionBase = scope.promotion
                                val group = promotionBase as PromotionComboGroup
                                val comboGroup = PromotionComboGroupDao.getInstance().queryFirst(
                                    "uid=?",
                                    arrayOf(group.uid.toString())
                                )
                                if (comboGroup == null) {
                                    showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_6))
                                    return@onSuccess
                                }

                                val intValue = simpleCodeInfo.sourceType!!
                                couponAndSuitableProducts.add(CouponAndSuitableProduct(c, null, group, intValue))
                                validateNextCode(code, validCouponType, sourceType, couponDetails)
                                return@onSuccess
                            }

                            // For a product scope, only the first included uid is used, and it
                            // must resolve to an enabled local product. The entry carries the
                            // product and a null group.
                            val includeProductUids = scope.includeProductUids
                            if (includeProductUids.isEmpty()) {
                                showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_7))
                                return@onSuccess
                            }

                            val l = includeProductUids[0] as Long
                            val product = ProductTable.getInstance().findEnabledByUid(l)
                            if (product == null) {
                                showMessage(ManagerApp.getInstance().getString(R.string.product_not_exist))
                                return@onSuccess
                            }

                            val intValue = simpleCodeInfo.sourceType!!
                            couponAndSuitableProducts.add(CouponAndSuitableProduct(c, product, null, intValue))
                            validateNextCode(code, validCouponType, sourceType, couponDetails)
                        }
                        1 -> showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_8))
                        2 -> showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_9))
                        3 -> showMessage(ManagerApp.getInstance().getString(R.string.scanning_code_order_warn_10))
                        4 -> showMessage(ManagerApp.getInstance().getString(R.string.coupon_not_valid))
                        else -> {
                        }
                    }
                } else {
                    showMessage(data.allErrorMessage)
                }
            }
            .onError { e -> showMessage(ApiRespondData.getVolleyErrorString(e)) }
    }

    private fun validateNextCode(
        code: String,
        validCouponType: Int,
        sourceType: Int,
        couponDetails: Array<CouponDetail>?
    ) {
        // Removes the first occurrence of the code. Example: with codes [X, Y], validating X
        // leaves [Y], so Y is validated next with the same type, source type and details. When Y
        // also passes, the queue empties and both entries are shown. Any rejection along the way
        // stops the chain with a message, and earlier entries are never shown.
        codes.remove(code)
        if (codes.isEmpty()) {
            showCouponsToApply(couponAndSuitableProducts)
        } else {
            validateValririoCode(codes[0], validCouponType, sourceType, couponDetails)
        }
    }

    /**
     * Compares against the coupons already attached to the sale. A null promotionCouponCode on
     * either side never counts as a duplicate, even when the uids match.
     */
    private fun isDuplicateCoupon(target: SdkPromotionCoupon): Boolean {
        val coupons = RamStatic.sdkUserState.sellingData.customerPromotionCoupons
        if (coupons != null) {
            for (c in coupons) {
                if (c.promotionCoupon.uid == target.uid &&
                    c.promotionCoupon.promotionCouponCode != null &&
                    target.promotionCouponCode != null &&
                    c.promotionCoupon.promotionCouponCode == target.promotionCouponCode
                ) return true
            }
        }
        return false
    }

    /**
     * Returns true only when enableCustomCode is exactly 1, the custom code is non-empty and it
     * equals the input exactly.
     */
    private fun matchesCustomCode(coupon: SdkPromotionCoupon, inputCode: String): Boolean {
        if (1 != coupon.enableCustomCode) return false
        val customCode = coupon.customCode
        if (customCode.isNullOrEmpty()) return false
        return inputCode == coupon.customCode
    }

    // Result code: 0 = products built, -1 = a product needs further selection or the quantity is above one, -2 = product check failed
    fun buildComboPackage(
        promotionComboGroup: SdkPromotionComboGroup,
        combos: List<SdkPromotionCombo>,
        comboQty: BigDecimal
    ): Triple<Int, SdkProduct?, List<Product>?> {
        // The second element of the Triple is the combo's product that stopped the build. The
        // third element is the product list, set only on success.
        val products = ArrayList<Product>()
        for (combo in combos) {
            val sdkProduct = combo.sdkProduct
            // Line quantity is the combo quantity times the per-combo quantity. Example: 2 combos
            // × 3 per combo gives 6.
            val productQty = comboQty.multiply(combo.productQuantity)
            val product = Product(sdkProduct, productQty)

            // Checks run per combo in list order and return on the first failure. For the same
            // combo, a stock failure (-2) is reported before a need for more input (-1).
            if (!RamStatic.sdkUserState.checkStockAvailable(sdkProduct, productQty)) {
                return Triple(-2, sdkProduct, null)
            }

            // This Product is used only for the check. A fresh one with the same arguments is what
            // gets added to the list.
            if (AuxiliaryQuantityUtil.needsAuxiliaryInput(product.tagHas2Select(), product.auxiliaryProductUnitUid)) {
                return Triple(-1, sdkProduct, null)
            }

            products.add(Product(sdkProduct, productQty))
        }

        // A quantity above one is refused only after every combo has passed both checks. Example:
        // 2 returns -1 with no product, while 1 or 0.5 continues.
        if (comboQty > BigDecimal.ONE) {
            return Triple(-1, null, null)
        }

        val groupUid = promotionComboGroup.uid
        // All lines share this batch uid. The package's own id comes from a separate nextBatchUid
        // call rather than reusing it.
        val groupBatchUid: Long = MoneyUtil.nextBatchUid()
        val ticketItemPackage = TicketItemPackage.createTicketItemPackage(
            promotionComboGroup,
            comboQty,
            MoneyUtil.nextBatchUid().toString(),
            promotionComboGroup.comboPrice
        )
        // Each line gets the same group uid, batch uid and single TicketItemPackage instance,
        // which ties the lines together as one package priced at comboPrice.
        for (product in products) {
            product.groupUid = groupUid
            product.groupBatchUId = groupBatchUid
            product.ticketItemPackage = ticketItemPackage
        }
        return Triple(0, null, products)
    }
}
