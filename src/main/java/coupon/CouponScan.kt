/*
 * Handles one coupon scan on the ordering screen: it chooses a lookup path from the activity's pay
 * method code, calls the remote coupon services, and turns a matching coupon into a product or
 * combo group that ScanningCouponOrderActivity shows. All state lives in file-level variables that
 * every function shares, so scanCoupon calls reset first, and the origin, source and info
 * callbacks then set couponType, originalCoupon, couponDetails and pendingCodes before
 * validateCoupon runs. Standard coupons go through queryCouponCode and onCouponCodeResult, which
 * fill suitableProducts, suitableComboGroups and appliedCoupons, while processNextCode walks the
 * pending queue until applySuitableItems shows the result. Pay-method coupons go through
 * prepareCouponByPayMethod and onPrepareCouponResult, which store prepareCoupon instead. Each
 * network step is asynchronous, and the next step is started from the previous step's success
 * callback.
 */
package coupon

import app.common.AppSettings
import app.common.RamStatic
import app.config.requestSuitableDetails
import app.db.ProductTable
import app.db.PromotionComboGroupDao
import app.db.PromotionComboGroupProductDao
import app.display.AppLogger
import app.promotion.PromotionScopeUtil
import app.selling.BasketItemBuilder
import app.selling.DiscountCalculator
import app.weborder.AppGlobals
import app.weborder.CouponService
import app.weborder.CustomerService
import cn.garravan.valririo.checkout.domain.PromotionComboGroup
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.main.coupon.ScanningCouponOrderActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CouponDetail
import cn.valririo.www.mo.FindCouponResult
import cn.valririo.www.mo.HangReceipt
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.couponPaySwitch.PrepareCoupon
import cn.valririo.www.mo.outerCoupon.ThirdCouponSuitableDetail
import cn.valririo.www.mo.outerCoupon.ThirdCouponTypeResponse
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkPromotionComboGroup
import cn.valririo.www.vo.SdkPromotionCoupon
import cn.valririo.www.vo.coupon.CouponOriginType
import com.android.volley.VolleyError
import java.math.BigDecimal

// Type of the current coupon scan, stored on the created coupon
private var couponType = 0

// Track the original coupon code before any third-party lookup
private var originalCoupon: String? = null
/**
 * Details parsed from the coupon info response. onCouponCodeResult searches them to copy pay and
 * platform amounts onto the matching coupon. Stays null unless onCouponInfoResult has run since
 * the last reset.
 */
private var couponDetails: Array<CouponDetail>? = null

// Source type returned by the coupon source query
private var sourceType = 0

// Prepared coupon for the product or combo group added by a third-party coupon
private var prepareCoupon: PrepareCoupon? = null

// Queue of coupon codes waiting to be processed
private val pendingCodes = ArrayList<String>()

// Products that match the scanned coupons (to be added to the order)
private val suitableProducts = ArrayList<SdkProduct>()

// Combo groups that match the scanned coupons (to be added to the order)
private val suitableComboGroups = ArrayList<PromotionComboGroup>()

// Coupons that have been matched for the current order
private val appliedCoupons = ArrayList<CustomerPromotionCoupon>()

/**
 * Error handler for prepareCouponByPayMethod. It shows the network warning and clears the loading
 * indicator without inspecting the VolleyError.
 */
private fun handleNetError(activity: ScanningCouponOrderActivity, volleyError: VolleyError) {
    activity.showWarning(R.string.net_error_warning)
    activity.hideLoading()
}

/**
 * True only when enableCustomCode is exactly 1 and the scanned code equals a non-empty customCode.
 * onCouponCodeResult skips its duplicate check when this returns true, so a coupon entered by its
 * custom code can be added again.
 */
private fun matchesCustomCode(sdkPromotionCoupon: SdkPromotionCoupon, validCode: String?): Boolean {
    val enableCustomCode =
        sdkPromotionCoupon.enableCustomCode
    if (enableCustomCode != null && enableCustomCode == 1) {
        val customCode = sdkPromotionCoupon.customCode
        if (!customCode.isNullOrEmpty() && validCode == sdkPromotionCoupon.customCode) {
            return true
        }
    }
    return false
}

/**
 * Compares the code with four fields of the coupon (code, originalCode, originalCouponCode,
 * promotionCoupon.promotionCouponCode), then with the same four fields of each merged coupon.
 * Example: if the coupon's own fields differ from "A" but one merged coupon has originalCode "A",
 * the result is true.
 */
private fun matchesCouponCode(coupon: CustomerPromotionCoupon, validCode: String): Boolean {
    if (coupon.code == validCode || coupon.originalCode == validCode
        || coupon.originalCouponCode == validCode
        || coupon.promotionCoupon?.promotionCouponCode == validCode
    ) {
        return true
    }
    // Merged coupons are matched by the same codes
    val mergeCoupons = coupon.mergeCoupons ?: return false
    // Returns false when mergeCoupons is empty, as well as when it is null.
    return mergeCoupons.any {
        it.code == validCode || it.originalCode == validCode
                || it.originalCouponCode == validCode
                || it.promotionCoupon?.promotionCouponCode == validCode
    }
}

/**
 * Entry point for a scan. It clears the previous scan's state first, then routes by the current
 * pay method's code. Three fixed negative codes select, in turn, an origin lookup, standard
 * validation with couponType 0, or a source lookup with couponType 3. Any other code is treated as
 * a real pay method and passed on as a decimal string. Throws if getPayMethod returns null.
 */
fun scanCoupon(scanningActivity: ScanningCouponOrderActivity, validCode: String) {
    reset()
    val method =
        scanningActivity.getPayMethod()
    val code = method!!.code

    if (code == -999999997) {
        queryCouponOrigin(scanningActivity, validCode)
        return
    } else if (code == -999999996) {
        couponType = 0
        validateCoupon(scanningActivity, validCode)
        return
    } else if (code == -999999995) {
        couponType = 3
        queryCouponSource(scanningActivity, validCode)
        return
    } else {
        val method2 =
            scanningActivity.getPayMethod()
        // Example: a pay method code of 42 is sent as "42", and onPrepareCouponResult later parses
        // it back with toInt.
        prepareCouponByPayMethod(scanningActivity, method2!!.code.toString(), validCode)
    }
}

/**
 * Runs once the pending queue is empty. Products take priority over combo groups. If any product
 * matched, the first product is shown with a quantity equal to the number of matched products.
 * Otherwise the first combo group is looked up by uid among the activity's groups and shown with a
 * quantity equal to the number of matched groups. Example: three codes that each matched product P
 * produce Product(P, 3). Does nothing when both lists are empty.
 */
private fun applySuitableItems(scanningActivity: ScanningCouponOrderActivity) {
    if (suitableProducts.isNotEmpty() || suitableComboGroups.isNotEmpty()) {
        if (suitableProducts.isEmpty()) {
            val promotionComboGroup = suitableComboGroups[0]
            val comboGroups = scanningActivity.getComboGroups()
            // Find the local combo group matching the coupon's UID
            var foundGroup: SdkPromotionComboGroup? = null
            for (group in comboGroups) {
                if (group.uid == promotionComboGroup.uid) {
                    foundGroup = group
                    break
                }
            }
            if (foundGroup == null) {
                scanningActivity.showErrorMessage(
                    scanningActivity.getString(R.string.combo_product_not_exist)
                )
                return
            }
            val decimal = BigDecimal(suitableComboGroups.size)
            scanningActivity.showComboGroup(foundGroup, decimal)
            return
        }
        val decimal2 = BigDecimal(suitableProducts.size)
        val product =
            Product(suitableProducts[0], decimal2)
        // The disable flag is passed as 1 or 0, taken from the product's ignoreMergeOrSplit.
        product.setDisableMergeAndSplit(if (product.sdkProduct.ignoreMergeOrSplit()) 1 else 0)
        scanningActivity.showProduct(product)
    }
}

/**
 * Shows the loading indicator, then queries the code. When couponType is 0, the query waits for
 * AppGlobals.autoLogin.runAfterAutoLogin and is dropped if the activity is inactive by then. Other
 * types query at once. couponType is file state, so the type set by whoever started the scan
 * applies to every code in the pending queue.
 */
fun validateCoupon(scanningActivity: ScanningCouponOrderActivity, validCode: String) {
    scanningActivity.showLoading()
    if (couponType == 0) {
        // Standard coupon — requires auto-login
        AppGlobals.autoLogin.runAfterAutoLogin(validCode) {
            if (!scanningActivity.isActive()) {
            } else {
                queryCouponCode(scanningActivity, validCode)
            }
        }
    } else {
        // Other coupon types skip auto-login
        queryCouponCode(scanningActivity, validCode)
    }
}

/**
 * The second argument to validatePromotionCoupon is null. Success goes to onCouponCodeResult and
 * failure goes to onCouponCodeError.
 */
private fun queryCouponCode(scanningActivity: ScanningCouponOrderActivity, validCode: String) {
    CustomerService.validatePromotionCoupon(
        validCode, null
    ).onSuccess { apiRespondData ->
            onCouponCodeResult(scanningActivity, validCode, apiRespondData)
        }.onError { error -> onCouponCodeError(scanningActivity, error) }
}

/**
 * Turns a validated coupon into a matched product or combo group. Checks run in this order: usage
 * limit, customer ownership, source type on the standard path, scope result, bound-item range,
 * duplicates, and whether the item exists locally. The first four stop with a warning and hide
 * loading. On success, the item and the coupon are queued together, and processNextCode moves on
 * to the next code.
 */
private fun onCouponCodeResult(
    scanningActivity: ScanningCouponOrderActivity,
    validCode: String,
    apiRespondData: ApiRespondData<*>
) {
    // The response can arrive after the screen has closed. Returning here keeps UI calls off an
    // inactive activity.
    if (!scanningActivity.isActive()) {
        return
    }

    // Check valid coupon
    if (apiRespondData.isSuccess) {
        val sdkPromotionCoupon = apiRespondData.result as SdkPromotionCoupon
        val scannedCoupons = ArrayList<SdkPromotionCoupon>(1)
        scannedCoupons.add(sdkPromotionCoupon)
        // A single-element list is checked, and any non-empty result counts as a rejection. The
        // first entry supplies the name, usage limit and already-used count for the warning text.
        val overLimitCoupons = DiscountCalculator.filterCoupons(scannedCoupons)
        // If coupon has exceeded its usage limit
        if (!overLimitCoupons.isEmpty()) {
            scanningActivity.hideLoading()
            val overLimitCoupon = overLimitCoupons[0]
            val string = scanningActivity.getString(
                R.string.invalid_coupon_warning,
                overLimitCoupon.name, overLimitCoupon.usageLimitTimes,
                overLimitCoupon.customerAlreadyUsedCodeCount
            )
            val warningDialogFragment =
                WarningDialogFragment.newInstance(string)
            warningDialogFragment.setCancelable(true)
            warningDialogFragment.show(scanningActivity)
            return
        }

        // Customer ownership check
        val simpleCodeInfo =
            sdkPromotionCoupon.simpleCodeInfo
        // Ownership is checked only when the setting is on and the coupon carries simpleCodeInfo.
        // A createdByCustomerUid of null or 0 lets any sale use the coupon. Otherwise the sale
        // must have a customer whose uid equals the creator uid, and both failures show the same
        // warning.
        if (AppSettings.customerCheckEnabled && simpleCodeInfo != null) {
            val createdByCustomerUid =
                simpleCodeInfo.createdByCustomerUid
            if (createdByCustomerUid != null && createdByCustomerUid != 0L) {
                val customer = RamStatic.sdkUserState.state.customer
                if (customer == null) {
                    scanningActivity.hideLoading()
                    scanningActivity.showWarning(R.string.coupon_need_customer)
                    return
                }
                if (createdByCustomerUid != customer.uid) {
                    scanningActivity.hideLoading()
                    scanningActivity.showWarning(R.string.coupon_need_customer)
                    return
                }
            }
        }

        // Douyin source type coupons are rejected on the standard coupon path
        if (simpleCodeInfo != null && simpleCodeInfo.sourceType != null) {
            // This local shadows the file-level sourceType, which is left unchanged. Source types
            // accepted by isDouyinSourceType are refused only when couponType is 0. The same
            // coupon therefore passes when onCouponSourceResult has set couponType to 5.
            val sourceType: Int =
                simpleCodeInfo.sourceType.toInt()
            if (ItemAmountUtil.isDouyinSourceType(sourceType) && couponType == 0) {
                scanningActivity.hideLoading()
                // The setting flag chooses between two messages. The first form passes 1 as its
                // format argument.
                if (AppSettings.douyinWarningEnabled) {
                    scanningActivity.showWarningWithArg(R.string.douyin_coupon_warning, 1)
                } else {
                    scanningActivity.showWarning(R.string.douyin_coupon_warning2)
                }
                return
            }
        }

        // Capture third-party coupon pay/platform amounts from details
        if (couponDetails != null) {
            // Only the first detail whose code equals the scanned code, the coupon's
            // promotionCouponCode or its code supplies the amounts. Later matches are ignored.
            for (element in couponDetails!!) {
                val couponDetail = element
                if (couponDetail.code == validCode || couponDetail.code == sdkPromotionCoupon.promotionCouponCode || couponDetail.code == sdkPromotionCoupon.code) {
                    sdkPromotionCoupon.thirdPartCouponPayAmount = couponDetail.payAmount
                    sdkPromotionCoupon.thirdPartCouponPlatformAmount =
                        couponDetail.platformAmount
                    break
                }
            }
        }

        // Runs after the third-party amounts have been copied, so it sees them on the coupon.
        ItemAmountUtil.applyCouponSource(sdkPromotionCoupon)

        val customerPromotionCoupon =
            CustomerPromotionCoupon.Builder(
                true, validCode, sdkPromotionCoupon
            ).create()
        // The created coupon records couponType, the source type (0 when simpleCodeInfo or its
        // sourceType is absent) and originalCoupon. originalCoupon holds the code first given to
        // queryCouponSource, so it differs from validCode when the info lookup expanded that code
        // into other codes.
        customerPromotionCoupon.type = couponType
        customerPromotionCoupon.sourceType =
            simpleCodeInfo?.sourceType ?: 0
        customerPromotionCoupon.originalCode = originalCoupon
        val scannedCustomerCoupons = ArrayList<CustomerPromotionCoupon>()
        scannedCustomerCoupons.add(customerPromotionCoupon)

        // The current customer and only this one coupon are passed in. A resultCode of 0
        // continues, 1 to 4 map to a warning below, and any other value shows nothing and only
        // hides loading.
        val resolveScope =
            BasketItemBuilder.resolveScope(
                RamStatic.sdkUserState.state.customer,
                scannedCustomerCoupons
            )
        val promotionProductScope = resolveScope.promotionProductScope
        // -1 means no warning. Android resource ids are positive, so the check below skips showing
        // anything in that case.
        var warningRes = -1

        when (resolveScope.resultCode) {
            0 -> {
                val isBoundItemsOutOfRange =
                    PromotionScopeUtil.isBoundItemsOutOfRange(promotionProductScope)
                // Warnings inside this branch do not return. Control falls through to the
                // hideLoading call after the when.
                if (isBoundItemsOutOfRange) {
                    scanningActivity.showWarning(R.string.bound_items_out_of_warning)
                } else {
                    // Duplicate check
                    if (!matchesCustomCode(
                            sdkPromotionCoupon,
                            validCode
                        ) && isDuplicateCoupon(sdkPromotionCoupon)
                    ) {
                        // Reached when the coupon was not entered by its custom code and
                        // isDuplicateCoupon finds it already on the sale or on a related hang
                        // receipt.
                        scanningActivity.showWarning(R.string.scanning_code_order_warn_5)
                        scanningActivity.hideLoading()
                        return
                    }

                    // If coupon links to a combo group
                    if (PromotionScopeUtil.isComboScope(promotionProductScope)) {
                        // In a combo scope, the scope's promotion is the combo group itself.
                        val promotionComboGroup =
                            promotionProductScope.promotion as PromotionComboGroup

                        // The group must exist in the local combo group table by uid. Otherwise
                        // warn_6 is shown and nothing is queued.
                        if (PromotionComboGroupDao.getInstance().findFirst(
                                "uid=?",
                                arrayOf(promotionComboGroup.uid.toString())
                            ) == null
                        ) {
                            scanningActivity.showWarning(R.string.scanning_code_order_warn_6)
                        } else {
                            // The group and its coupon are added together so the suitable lists
                            // and appliedCoupons stay aligned. processNextCode then drops this
                            // code from the queue.
                            suitableComboGroups.add(promotionComboGroup)
                            appliedCoupons.add(customerPromotionCoupon)
                            processNextCode(scanningActivity, validCode)
                        }
                    } else if (promotionProductScope.includeProductUids.isEmpty()) {
                        scanningActivity.showWarning(R.string.scanning_code_order_warn_7)
                    } else {
                        // If coupon links to specific products — take the first
                        val firstUid = promotionProductScope.includeProductUids[0]
                        // Only the first included product uid is used, and it must be an enabled
                        // product in ProductTable. Example: a scope including [11, 12] looks up 11
                        // only.
                        val enabledByUid = ProductTable.getInstance().findEnabledByUid(firstUid)
                        if (enabledByUid == null) {
                            scanningActivity.showWarning(R.string.product_not_exist)
                        } else {
                            suitableProducts.add(enabledByUid)
                            appliedCoupons.add(customerPromotionCoupon)
                            processNextCode(scanningActivity, validCode)
                        }
                    }
                }
            }

            1 -> warningRes = R.string.scanning_code_order_warn_8
            2 -> warningRes = R.string.scanning_code_order_warn_9
            3 -> warningRes = R.string.scanning_code_order_warn_10
            4 -> warningRes = R.string.coupon_not_valid
            else -> {}
        }

        if (warningRes > 0) {
            scanningActivity.showWarning(warningRes)
        }
        scanningActivity.hideLoading()
    } else {
        // On an unsuccessful response, every error message it carries is shown.
        scanningActivity.showErrorMessage(apiRespondData.allErrorMessage)
        scanningActivity.hideLoading()
    }
}

/**
 * Same outcome as handleNetError, without checking whether the activity is still active.
 */
private fun onCouponCodeError(scanningActivity: ScanningCouponOrderActivity, volleyError: VolleyError?) {
    scanningActivity.showWarning(R.string.net_error_warning)
    scanningActivity.hideLoading()
}

/**
 * Returns false for a null or empty code, outside sale mode 6, or when there is no current hang
 * receipt. Otherwise it searches every receipt that shares the current one's sameId (or the
 * receipt alone): its coupons via matchesCouponCode, then each product's V2 prepared coupon code
 * and third-party coupon code. The first hit returns true.
 */
private fun hasCodeInHangReceipts(code: String?): Boolean {
    if (code == null || code.isEmpty()) {
        return false
    }
    val sdkUserState = RamStatic.sdkUserState
    if (sdkUserState.saleMode != 6) {
        return false
    }
    val hangReceipt = sdkUserState.hangReceipt
    if (hangReceipt == null) {
        return false
    }

    val sameIdReceipts = getSameIdReceipts(hangReceipt)
    for (hangReceipt2 in sameIdReceipts) {
        if (hangReceipt2.customerPromotionInfo != null && hangReceipt2.customerPromotionInfo.promotionCoupons != null) {
            for (customerPromotionCoupon in hangReceipt2.customerPromotionInfo.promotionCoupons) {
                if (matchesCouponCode(customerPromotionCoupon, code)) {
                    return true
                }
            }
        }

        val products = hangReceipt2.products
        if (products != null) {
            for (sellingData in products) {
                // A null at any step of either chain skips that comparison rather than matching.
                if (sellingData.usePrepareCouponV2 != null && sellingData.usePrepareCouponV2.prepareCoupon != null && sellingData.usePrepareCouponV2!!.prepareCoupon.couponCode != null && sellingData.usePrepareCouponV2!!.prepareCoupon.couponCode == code) {
                    return true
                }
                if (sellingData.thirdPartyCoupon != null && sellingData.thirdPartyCoupon.couponCode != null && sellingData.thirdPartyCoupon.couponCode == code) {
                    return true
                }
            }
        }
    }
    return false
}

/**
 * Returns all shared scan state to its defaults, and scanCoupon calls it before anything else.
 * appliedCoupons is cleared in place, so a list already returned by getAppliedCoupons is emptied
 * too. Callers must therefore read the results before the next scan.
 */
fun reset() {
    sourceType = 0
    pendingCodes.clear()
    suitableProducts.clear()
    suitableComboGroups.clear()
    appliedCoupons.clear()
    originalCoupon = null
    couponType = 0
    couponDetails = null
    prepareCoupon = null
}

/**
 * Removes the first occurrence of the finished code, then either applies the collected items when
 * the queue is empty or validates the new head. Example: with [A, B], finishing A leaves [B],
 * which validates B, and finishing B leaves [], which applies the items. For a plain standard scan
 * the queue starts empty, so removal does nothing and the items are applied at once.
 */
fun processNextCode(scanningActivity: ScanningCouponOrderActivity, currentCode: String) {
    pendingCodes.remove(currentCode)
    if (pendingCodes.isEmpty()) {
        applySuitableItems(scanningActivity)
    } else {
        validateCoupon(scanningActivity, pendingCodes[0])
    }
}

/**
 * A coupon counts as a duplicate when a coupon on the current sale has the same uid and an equal,
 * non-null promotionCouponCode. Otherwise the hang receipts are searched for that code. A null
 * promotionCouponCode never matches the sale check, and hasCodeInHangReceipts returns false for
 * it.
 */
private fun isDuplicateCoupon(newCoupon: SdkPromotionCoupon): Boolean {
    val saleCoupons =
        RamStatic.sdkUserState.state.promotionCoupons
    if (saleCoupons != null && !saleCoupons.isEmpty()) {
        for (i in saleCoupons.indices) {
            val customerPromotionCoupon = saleCoupons.get(i)
            if (customerPromotionCoupon.promotionCoupon.uid == newCoupon.uid && customerPromotionCoupon.promotionCoupon.promotionCouponCode != null && newCoupon.promotionCouponCode != null && customerPromotionCoupon.promotionCoupon.promotionCouponCode == newCoupon.promotionCouponCode) {
                return true
            }
        }
    }
    return hasCodeInHangReceipts(newCoupon.promotionCouponCode)
}

// ========== HangReceipt Helper ==========

private fun getSameIdReceipts(hangReceipt: HangReceipt): List<HangReceipt> {
    // A sameId of 0 skips the map lookup. When the map has no entry, or an empty list, for the
    // sameId, a one-element list holding the receipt itself is returned, so callers always get at
    // least one receipt.
    var sameIdReceipts: List<HangReceipt>? =
        null
    if (hangReceipt.sameId != 0L) {
        val hangReceiptMap = RamStatic.hangReceiptMap
        if (hangReceiptMap != null) {
            sameIdReceipts = hangReceiptMap.get(hangReceipt.sameId)
        }
    }
    if (sameIdReceipts == null || sameIdReceipts.isEmpty()) {
        return listOf(hangReceipt)
    }
    return sameIdReceipts
}

// ========== Coupon Origin Determination ==========

fun queryCouponOrigin(scanningActivity: ScanningCouponOrderActivity, validCode: String) {
    // Success goes to onCouponOriginResult and failure to onCouponOriginError. The null second
    // argument is passed through unchanged.
    scanningActivity.showLoading()
    CouponService.CouponApi.getCouponOrigin(validCode, null)
        .onSuccess { apiRespondData ->
            onCouponOriginResult(
                scanningActivity,
                validCode,
                apiRespondData
            )
        }.onError { error -> onCouponOriginError(scanningActivity, error) }
}

/**
 * couponMode selects the next path: 0 runs standard validation with type 0, 1 runs a pay-method
 * coupon with type 2, 2 runs the source lookup with type 3, and any other value shows an
 * unsupported warning. Loading is hidden first because each following step shows its own
 * indicator. There is no isActive check here.
 */
private fun onCouponOriginResult(
    scanningActivity: ScanningCouponOrderActivity,
    validCode: String,
    apiRespondData: ApiRespondData<*>
) {
    if (apiRespondData.isSuccess) {
        scanningActivity.hideLoading()
        val couponOriginType = apiRespondData.result as CouponOriginType

        when (couponOriginType.couponMode) {
            0 -> {
                couponType = 0
                validateCoupon(scanningActivity, validCode)
                return
            }

            1 -> {
                // Verify the coupon's payment method exists locally
                var paymentMethodFound = false
                val sdkCustomerPayMethods = RamStatic.customerPayMethods
                var i = 0
                // Linear search that stops at the first equal code. An empty pay method list
                // leaves paymentMethodFound false.
                while (true) {
                    if (i >= sdkCustomerPayMethods.size) {
                        break
                    }
                    if (sdkCustomerPayMethods.get(i).code == couponOriginType.couponPayMethodCode) {
                        paymentMethodFound = true
                        break
                    }
                    ++i
                }
                if (!paymentMethodFound) {
                    scanningActivity.showWarning(R.string.coupon_payment_not_found)
                    return
                }
                couponType = 2
                // The returned code is forced non-null and passed as a string, then parsed back
                // with toInt in onPrepareCouponResult.
                prepareCouponByPayMethod(
                    scanningActivity,
                    couponOriginType.couponPayMethodCode!!.toString(),
                    validCode
                )
                return
            }

            2 -> {
                couponType = 3
                queryCouponSource(scanningActivity, validCode)
                return
            }

            else -> {
                scanningActivity.showWarning(R.string.coupon_not_support_aggregated)
                return
            }
        }
    } else {
        scanningActivity.showErrorMessage(apiRespondData.allErrorMessage)
        scanningActivity.hideLoading()
    }
}

private fun onCouponOriginError(scanningActivity: ScanningCouponOrderActivity, volleyError: VolleyError) {
    scanningActivity.showWarning(R.string.net_error_warning)
    scanningActivity.hideLoading()
}

// ========== Coupon Source Query ==========

fun queryCouponSource(scanningActivity: ScanningCouponOrderActivity, validCode: String) {
    // Set before the request so onCouponCodeResult can record the scanned code even after the info
    // lookup replaces it with other codes.
    originalCoupon = validCode
    scanningActivity.showLoading()
    CouponService.CouponApi.getCouponSource(validCode, null)
        .onSuccess { apiRespondData ->
            onCouponSourceResult(scanningActivity, validCode, apiRespondData)
        }.onError { error -> onCouponSourceError(scanningActivity, error) }
}

/**
 * Stores the returned sourceType at file level. Source types accepted by isDouyinSourceType switch
 * couponType to 5 and fetch coupon info while loading stays visible. Other types go straight to
 * validateCoupon with the type 3 that both callers set before calling queryCouponSource.
 */
private fun onCouponSourceResult(
    scanningActivity: ScanningCouponOrderActivity,
    validCode: String,
    apiRespondData: ApiRespondData<*>
) {
    if (!scanningActivity.isActive()) {
        return
    }
    if (apiRespondData.isSuccess) {
        sourceType = (apiRespondData.result as ThirdCouponTypeResponse).sourceType

        if (ItemAmountUtil.isDouyinSourceType(sourceType)) {
            couponType = 5
            CouponService.CouponApi.getCouponInfo(
                validCode,
                null,
                sourceType,
                null
            )
                .onSuccess { apiRespondData1 ->
                    onCouponInfoResult(
                        scanningActivity,
                        validCode,
                        apiRespondData1
                    )
                }.onError { error -> onCouponInfoError(scanningActivity, error) }
        } else {
            // Hidden here only because validateCoupon shows the indicator again.
            scanningActivity.hideLoading()
            validateCoupon(scanningActivity, validCode)
        }
    } else {
        scanningActivity.hideLoading()
        scanningActivity.showErrorMessage(apiRespondData.allErrorMessage)
    }
}

/**
 * The result is an array of coupon codes. A null or empty array shows coupon_info_error with the
 * scanned code. Otherwise the codes join pendingCodes, the raw JSON is parsed into
 * FindCouponResult and kept on the sale state, its couponDetails are saved for onCouponCodeResult,
 * and the first code is validated. Example: ["X", "Y"] validates X, then Y through
 * processNextCode, then applies the items.
 */
private fun onCouponInfoResult(
    scanningActivity: ScanningCouponOrderActivity,
    validCode: String,
    apiRespondData: ApiRespondData<*>
) {
    if (!scanningActivity.isActive()) {
        return
    }
    scanningActivity.hideLoading()
    if (apiRespondData.isSuccess) {
        if (apiRespondData.result == null || (apiRespondData.result as Array<*>).isEmpty()) {
            scanningActivity.showErrorMessage(
                scanningActivity.getString(R.string.coupon_info_error, validCode)
            )
            return
        }

        pendingCodes.addAll(apiRespondData.result as Array<String>)

        // Save find-coupon-result for later use
        val fromGson = JsonUtil.getGson().fromJson<FindCouponResult?>(
            apiRespondData.raw as String?, FindCouponResult::class.java
        )
        val state = RamStatic.sdkUserState.state
        if (state.findCouponResults == null) {
            // Created on first use, so later info lookups in the same sale append to the same
            // list.
            state.findCouponResults = ArrayList(8)
        }
        state.findCouponResults.add(fromGson)

        val fromGson2 = JsonUtil.getGson()
            .fromJson<FindCouponResult?>(apiRespondData.raw as String?, FindCouponResult::class.java)
        couponDetails =
            fromGson2.couponDetails

        validateCoupon(scanningActivity, pendingCodes[0])
    } else {
        scanningActivity.showErrorMessage(apiRespondData.allErrorMessage)
    }
}

/**
 * Drops the error silently if the activity is already inactive.
 */
private fun onCouponSourceError(scanningActivity: ScanningCouponOrderActivity, volleyError: VolleyError?) {
    if (!scanningActivity.isActive()) {
        return
    }
    scanningActivity.hideLoading()
    scanningActivity.showWarning(R.string.net_error_warning)
}

/**
 * Same as onCouponSourceError, for the coupon info request.
 */
private fun onCouponInfoError(scanningActivity: ScanningCouponOrderActivity, volleyError: VolleyError?) {
    if (!scanningActivity.isActive()) {
        return
    }
    scanningActivity.hideLoading()
    scanningActivity.showWarning(R.string.net_error_warning)
}

// ========== Third-party Coupon Suitable Details ==========

fun prepareCouponByPayMethod(
    scanningActivity: ScanningCouponOrderActivity,
    scanPayMethodCode: String,
    validCode: String
) {
    // requestSuitableDetails receives the pay method code as a string. Its result goes to
    // onPrepareCouponResult and network errors go to handleNetError.
    scanningActivity.showLoading()
    requestSuitableDetails(scanPayMethodCode, validCode)
        .onSuccess { apiRespondData ->
            onPrepareCouponResult(
                validCode,
                scanningActivity,
                scanPayMethodCode,
                apiRespondData
            )
        }.onError { error -> handleNetError(scanningActivity, error) }
}

/**
 * First rejects a code that is already in use, checking in order the sale's prepareCoupon,
 * usePrepareCoupons, usePrepareCouponV2s and the hang receipts. Then the suitable sets decide:
 * none gives warn_12, both gives warn_1, several products give warn_2, several packages give
 * warn_3, and exactly one product or one package is shown with prepareCoupon stored. This path
 * never adds to appliedCoupons.
 */
private fun onPrepareCouponResult(
    validCode: String,
    scanningActivity: ScanningCouponOrderActivity,
    scanPayMethodCode: String,
    apiRespondData: ApiRespondData<*>
) {
    if (apiRespondData.isSuccess) {
        var duplicateFound = false

        // Check existing prepared coupons
        val sdkUserState = RamStatic.sdkUserState
        val existingCoupon = sdkUserState.state.prepareCoupon
        // A match on the sale's own prepareCoupon returns here and logs a different line from the
        // in-use and hang receipt matches.
        if (existingCoupon != null && existingCoupon.couponCode == validCode) {
            scanningActivity.showWarning(R.string.scanning_code_order_warn_5)
            scanningActivity.hideLoading()
            AppLogger.getInstance().log("券重复添加：prepareCoupon=$validCode")
            return
        } else {
            // Check in-use coupons (V1)
            val usePrepareCouponsV1 = sdkUserState.state.usePrepareCoupons
            if (usePrepareCouponsV1 != null) {
                var i = 0
                while (true) {
                    if (i >= usePrepareCouponsV1.size) {
                        break
                    }
                    if (usePrepareCouponsV1.get(i).prepareCoupon.couponCode == validCode) {
                        duplicateFound = true
                        break
                    }
                    ++i
                }
            }
            // Check in-use coupons (V2)
            if (!duplicateFound) {
                val usePrepareCouponsV2 = sdkUserState.state.usePrepareCouponV2s
                if (usePrepareCouponsV2 != null) {
                    var i = 0
                    while (true) {
                        if (i >= usePrepareCouponsV2.size) {
                            break
                        }
                        if (usePrepareCouponsV2.get(i).prepareCoupon.couponCode == validCode) {
                            duplicateFound = true
                            break
                        }
                        ++i
                    }
                }
            }
            // Check hang receipts
            if (!duplicateFound && hasCodeInHangReceipts(validCode)) {
                duplicateFound = true
            }
        }

        var warningRes = -1
        if (duplicateFound) {
            scanningActivity.showWarning(R.string.scanning_code_order_warn_5)
            scanningActivity.hideLoading()
            AppLogger.getInstance().log("券重复添加：usePrepareCoupon=$validCode")
            return
        } else {
            val thirdCouponSuitableDetail =
                apiRespondData.result as ThirdCouponSuitableDetail
            val productSet = thirdCouponSuitableDetail.suitableProductSet
            val packageSet = thirdCouponSuitableDetail.suitablePackageSet

            if (productSet.isNullOrEmpty() && packageSet.isNullOrEmpty()) {
                warningRes = R.string.scanning_code_order_warn_12
            } else {
                if (!productSet.isNullOrEmpty() && !packageSet.isNullOrEmpty()) {
                    warningRes = R.string.scanning_code_order_warn_1
                } else {
                    if (!productSet.isNullOrEmpty() && productSet.size > 1) {
                        warningRes = R.string.scanning_code_order_warn_2
                    } else {
                        if (!packageSet.isNullOrEmpty() && packageSet.size > 1) {
                            warningRes = R.string.scanning_code_order_warn_3
                        } else {
                            // If coupon binds a single product
                            if (!productSet.isNullOrEmpty()) {
                                if (productSet.size > 1) {
                                    scanningActivity.showWarning(R.string.scanning_code_order_warn_11)
                                    scanningActivity.hideLoading()
                                    return
                                }

                                val product = productSet.get(0)
                                // The local product is found by barcode, not uid. If it is
                                // missing, warn_4 names the barcode.
                                val byBarcode = ProductTable.getInstance()
                                    .findByBarcode(product.barcode)
                                if (byBarcode == null) {
                                    scanningActivity.showErrorMessage(
                                        scanningActivity.getString(
                                            R.string.scanning_code_order_warn_4,
                                            product.barcode
                                        )
                                    )
                                    scanningActivity.hideLoading()
                                    return
                                }

                                // Quantity is maxConsume times the detail's product quantity.
                                // Example: maxConsume 2 with quantity 3 gives 6, and quantity 1
                                // keeps 2. compareTo ignores scale, so 1.00 also counts as one.
                                var decimal = BigDecimal.valueOf(thirdCouponSuitableDetail.maxConsume)
                                if (product.quantity.compareTo(BigDecimal.ONE) != 0) {
                                    decimal = decimal.multiply(product.quantity)
                                }

                                val couponProduct =
                                    Product(byBarcode, decimal)
                                couponProduct.setDisableMergeAndSplit(if (byBarcode.ignoreMergeOrSplit()) 1 else 0)
                                // maxConsume fills two constructor arguments. The pay method
                                // string always comes from an Int's toString in this file, so
                                // toInt gets back the same number.
                                prepareCoupon =
                                    PrepareCoupon(
                                        validCode,
                                        thirdCouponSuitableDetail.maxConsume,
                                        scanPayMethodCode.toInt(),
                                        thirdCouponSuitableDetail.maxConsume
                                    )
                                scanningActivity.showProduct(couponProduct)
                                scanningActivity.hideLoading()
                                return
                            } else {
                                if (!packageSet.isNullOrEmpty()) {
                                    // If coupon binds a combo group
                                    val suitablePackage = packageSet.firstOrNull()
                                    if (suitablePackage == null) {
                                        scanningActivity.hideLoading()
                                        return
                                    } else {
                                        // The combo group must be among the activity's groups by
                                        // uid and must have at least one row in
                                        // PromotionComboGroupProductDao. Failing either shows
                                        // combo_product_not_exist.
                                        val comboGroups = scanningActivity.getComboGroups()
                                        // Find local combo group by UID
                                        var foundGroup: SdkPromotionComboGroup? = null
                                        for (group in comboGroups) {
                                            if (group.uid == suitablePackage.comboGroupUid) {
                                                foundGroup = group
                                                break
                                            }
                                        }
                                        if (foundGroup == null) {
                                            scanningActivity.showWarning(R.string.combo_product_not_exist)
                                            scanningActivity.hideLoading()
                                            return
                                        }

                                        val listWhere =
                                            PromotionComboGroupProductDao.getInstance()
                                                .listWhere(
                                                    "promotionComboGroupUid=?",
                                                    arrayOf(foundGroup.uid.toString())
                                                )
                                        if (listWhere.size == 0) {
                                            scanningActivity.showWarning(R.string.combo_product_not_exist)
                                            scanningActivity.hideLoading()
                                            return
                                        }

                                        // For a combo group the quantity is maxConsume itself,
                                        // with no multiplier.
                                        val decimal =
                                            BigDecimal.valueOf(thirdCouponSuitableDetail.maxConsume)
                                        prepareCoupon =
                                            PrepareCoupon(
                                                validCode,
                                                thirdCouponSuitableDetail.maxConsume,
                                                scanPayMethodCode.toInt(),
                                                thirdCouponSuitableDetail.maxConsume
                                            )
                                        scanningActivity.showComboGroup(foundGroup, decimal)
                                        scanningActivity.hideLoading()
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only in the warn_12, warn_1, warn_2 and warn_3 cases, because every
            // single-item branch returns earlier.
            scanningActivity.showWarning(warningRes)
            scanningActivity.hideLoading()
        }
    } else {
        scanningActivity.showErrorMessage(apiRespondData.allErrorMessage)
        scanningActivity.hideLoading()
    }
}

/**
 * Null after reset, or when the last pay-method scan did not reach a single product or combo
 * group.
 */
fun getPrepareCoupon2(): PrepareCoupon? {
    return prepareCoupon
}

/**
 * Returns the shared list itself, not a copy, so reset empties it.
 */
fun getAppliedCoupons(): ArrayList<CustomerPromotionCoupon> {
    return appliedCoupons
}
