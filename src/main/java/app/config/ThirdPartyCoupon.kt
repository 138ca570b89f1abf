/*
 * Builds and queues HTTP requests for third-party coupon calls (prepare, before-consume, consume,
 * scan-and-consume, cancel, suitability lookup) and two hang-order calls, and assembles the order
 * payloads they carry from the current sale in RamStatic.sdkUserState. Every request function
 * copies defaultParams into a fresh map, adds its own keys, sets the default retry policy, adds
 * the request to ManagerApp's queue and returns it to the caller. buildPrepareOrderInfo and
 * buildConsumeOrderInfo turn sellingData.resultPlus into fee totals and product items.
 * matchComboCoupons and calculateConsumeCodes work out how many units each coupon consumes, using
 * combo-group quantities from countComboGroupQty.
 */
package app.config

import app.common.RamStatic
import app.config.ApiConfig.baseUrl as apiUrl
import app.config.ApiConfig.baseUrl as posUrl
import app.config.ApiConfig.buildAuthUrl as buildHostUrl
import app.config.ApiConfig.buildUrl
import app.config.ApiConfig.defaultParams
import app.display.AppLogger
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.GroupProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponOrderInfo
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponOrderInfoProduct
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO
import cn.valririo.www.mo.couponPaySwitch.CouponCancelOrderResponse
import cn.valririo.www.mo.couponPaySwitch.CouponInfo
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponOrderInfo
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponProduct
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponProductAttribute
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponResponseDTO
import cn.valririo.www.mo.couponPaySwitch.PromotionComboGroupInfo
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon
import cn.valririo.www.mo.couponPaySwitch.V2.ConsumeCodeInfo
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.mo.outerCoupon.ThirdCouponSuitableDetail
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.isNullOrZero
import cn.valririo.www.util.safeStripTrailingZeros
import cn.valririo.www.util.toPrepareCouponProduct
import cn.valririo.www.util.toPromotionComboGroupInfo
import java.math.BigDecimal
import java.math.RoundingMode

@JvmField
var cachedUsePrepareCoupons: MutableList<UsePrepareCoupon> = ArrayList(4)

/**
 * Nullable process-wide holder for an array of consume responses; it stays null until some caller
 * assigns it, so readers must handle null.
 */
@JvmField
var cachedResponses: Array<ApiRespondData<ConsumeCouponResponseDTO>>? = null

/**
 * Posts the selected coupons and the consume payload to beforeConsume without a response class, so
 * the typed result is Any; the endpoint path doubles as the request tag.
 */
fun requestBeforeConsume(
    payMethodCode: String,
    couponInfoList: List<CouponInfo>,
    consumeCouponOrderInfo: ConsumeCouponOrderInfo
): ApiRequest<Any> {
    val url = buildUrl(apiUrl, "thirdPartyCoupon/beforeConsume")
    // Copying into a new HashMap keeps the per-call keys out of the shared defaultParams map.
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["payMethodCode"] = payMethodCode
    params["couponInfoList"] = couponInfoList
    params["consumeCouponOrderInfo"] = consumeCouponOrderInfo
    val request = ApiRequest<Any>(url, params, null, "thirdPartyCoupon/beforeConsume")
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * Removes a hang-order temp record through the pos path; delMode is always sent as 1, and the tag
 * comes from the caller so it can find the request again.
 */
fun deleteHangOrderTemp(hangOrderUid: Long, tableNo: Long, requestTag: String?): ApiRequest<Any> {
    val url = buildUrl(posUrl, "pos/v1/hangOrder/delHangOrderTempByUid")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["hangOrderUid"] = hangOrderUid
    params["tableNo"] = tableNo
    params["delMode"] = 1
    val request = ApiRequest<Any>(url, params, null, requestTag)
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * Unlike the consume calls, this one parses its response into an Array<CouponCancelOrderResponse>
 * through the class token passed to ApiRequest.
 */
fun requestCancelOrder(payMethodCode: String, localOrderNo: String, requestTag: String?): ApiRequest<Array<CouponCancelOrderResponse>> {
    val url = buildUrl(apiUrl, "thirdPartyCoupon/customer/cancelOrder")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["payMethodCode"] = payMethodCode
    params["localOrderNo"] = localOrderNo
    val request = ApiRequest<Array<CouponCancelOrderResponse>>(
        url, params, Array<CouponCancelOrderResponse>::class.java, requestTag
    )
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * The default combineBatchUid is read from lastSaleUid at each call, because Kotlin evaluates
 * default arguments per invocation, so callers that omit it get the sale that is current at that
 * moment.
 */
fun requestConsume(
    payMethodCode: String,
    couponInfoList: List<CouponInfo>,
    consumeCouponOrderInfo: ConsumeCouponOrderInfo,
    combineBatchUid: Long = RamStatic.sdkUserState.lastSaleUid
): ApiRequest<Any> {
    val url = buildUrl(apiUrl, "thirdPartyCoupon/consume")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["payMethodCode"] = payMethodCode
    params["couponInfoList"] = couponInfoList
    params["consumeCouponOrderInfo"] = consumeCouponOrderInfo
    params["combineBatchUid"] = combineBatchUid
    val request = ApiRequest<Any>(url, params, null, "thirdPartyCoupon/consume")
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * Gathers everything for the prepare call from the live sale. Combo groups come from
 * buildComboGroupInfos(true), which skips lines already bound to a coupon. Items and fees come
 * from buildPrepareOrderInfo for this couponCode. orderNo is lastSaleUid and orderAmount is the
 * sale total. Only four of the PrepareCouponOrderInfo fields are sent.
 */
fun requestPrepareCoupon(couponCode: String, payMethodCode: String): ApiRequest<PrepareCouponResponseDTO> {
    val url = buildUrl(apiUrl, "thirdPartyCoupon/prepare")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["couponCode"] = couponCode
    params["payMethodCode"] = payMethodCode
    // When no line yields a combo group this value is null rather than an empty list.
    params["promotionComboGroupInfos"] = buildComboGroupInfos(true)
    val orderInfo = buildPrepareOrderInfo(couponCode)
    params["paymentProducts"] = orderInfo.paymentProducts
    params["serviceFee"] = orderInfo.serviceFee
    params["siteFee"] = orderInfo.siteFee
    params["nullBarcodeProductFee"] = orderInfo.nullBarcodeProductFee
    params["orderNo"] = RamStatic.sdkUserState.lastSaleUid
    params["orderAmount"] = RamStatic.sdkUserState.sellingData.amount
    val request = ApiRequest<PrepareCouponResponseDTO>(
        url, params, PrepareCouponResponseDTO::class.java, "thirdPartyCoupon/prepare"
    )
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * Asks which sale items the given coupon code applies to and parses the reply as
 * ThirdCouponSuitableDetail.
 */
fun requestSuitableDetails(payMethodCode: String, couponCode: String): ApiRequest<ThirdCouponSuitableDetail> {
    val url = buildUrl(apiUrl, "thirdPartyCoupon/queryCouponSuitableDetails")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["payMethodCode"] = payMethodCode
    params["couponCode"] = couponCode
    val request = ApiRequest<ThirdCouponSuitableDetail>(
        url, params, ThirdCouponSuitableDetail::class.java, "thirdPartyCoupon/queryCouponSuitableDetails"
    )
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * Sends the same three fields as requestBeforeConsume to the scanAndConsume endpoint, without
 * combineBatchUid.
 */
fun requestScanAndConsume(
    payMethodCode: String,
    couponInfoList: List<CouponInfo>,
    consumeCouponOrderInfo: ConsumeCouponOrderInfo
): ApiRequest<Any> {
    val url = buildUrl(apiUrl, "thirdPartyCoupon/scanAndConsume")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["payMethodCode"] = payMethodCode
    params["couponInfoList"] = couponInfoList
    params["consumeCouponOrderInfo"] = consumeCouponOrderInfo
    val request = ApiRequest<Any>(url, params, null, "thirdPartyCoupon/scanAndConsume")
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * The URL comes from buildHostUrl with only a path, not from a base URL plus path as in the other
 * requests.
 */
fun requestUseByHangOrder(code: String, hangOrderUid: Long, requestTag: String?): ApiRequest<Any> {
    val url = buildHostUrl("auth/promotioncouponcode/useByHangOrder")
    val params: MutableMap<String, Any?> = HashMap(defaultParams)
    params["code"] = code
    params["hangOrderUid"] = hangOrderUid
    val request = ApiRequest<Any>(url, params, null, requestTag)
    request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * Collects distinct combo-group infos from the sale lines and returns null when there are none.
 * With isPrepare the lines are walked newest first, and any line whose coupon already has a code
 * is skipped, so only free lines contribute. Duplicates are found with contains, so two lines
 * mapping to equal infos add one entry.
 */
private fun buildComboGroupInfos(isPrepare: Boolean): ArrayList<PromotionComboGroupInfo>? {
    val infos = ArrayList<PromotionComboGroupInfo>(4)
    var resultPlus: List<Product> = RamStatic.sdkUserState.sellingData.resultPlus
    if (isPrepare) {
        resultPlus = resultPlus.reversed()
    }
    for (product in resultPlus) {
        if (isPrepare) {
            val coupon = product.getThirdPartyCoupon()
            // A line without a coupon gives a null code, which counts as empty, so that line is
            // kept.
            if (!coupon?.couponCode.isNullOrEmpty()) continue
        }
        val comboGroup = toPromotionComboGroupInfo(product)
        if (comboGroup != null && !infos.contains(comboGroup)) {
            infos.add(comboGroup)
        }
    }
    return if (infos.isEmpty()) null else infos
}

/**
 * Walks the sale lines newest first. Fee lines and no-code lines are summed into fees. A product
 * line becomes an item only if it has no coupon code or carries targetCouponCode. Example with
 * target X: lines A (no code), B (code X), C (code Y) are visited C, B, A; C is skipped and items
 * become [B, A]. scaleAmount is passed as zero.
 */
fun buildPrepareOrderInfo(targetCouponCode: String): PrepareCouponOrderInfo {
    var scaleAmount = BigDecimal.ZERO
    val items = ArrayList<PrepareCouponProduct>()
    var serviceFee = BigDecimal.ZERO
    var siteFee = BigDecimal.ZERO

    val products = RamStatic.sdkUserState.sellingData.resultPlus
    for (product in products.reversed()) {
        // The seat-fee line is summed into siteFee and the service-fee line into serviceFee, as
        // consume does; neither is sent as an item.
        if (product.getSdkProduct().uid == 999912388869479999L) {
            siteFee = siteFee.add(product.getAmount())
            continue
        }
        if (product.getSdkProduct().uid == 88881238886947888L) {
            serviceFee = serviceFee.add(product.getAmount())
            continue
        }
        // Lines flagged isNoCode are added to siteFee here, after the two fixed-uid checks.
        if (product.isNoCode) {
            siteFee = siteFee.add(product.getAmount())
            continue
        }
        val coupon = product.getThirdPartyCoupon()
        val couponCode = coupon?.couponCode
        // A line carrying a different coupon's code is left out, so one coupon's prepare call
        // never claims another coupon's items.
        if (!couponCode.isNullOrEmpty() && targetCouponCode != couponCode) continue
        items.add(toPrepareCouponProduct(product))
    }
    return PrepareCouponOrderInfo(items, scaleAmount, serviceFee, siteFee)
}

/**
 * Builds the consume payload from the sale lines in their stored order. Fee lines go to serviceFee
 * or siteFee, no-code lines to promotionFee, and every other line becomes one
 * ConsumeCouponOrderInfoProduct. The combo groups are added without coupon filtering, and sn is
 * passed unchanged as the first field.
 */
fun buildConsumeOrderInfo(sn: String): ConsumeCouponOrderInfo {
    var serviceFee = BigDecimal.ZERO
    var siteFee = BigDecimal.ZERO
    var promotionFee = BigDecimal.ZERO
    val productInfos = ArrayList<ConsumeCouponOrderInfoProduct>()
    val products = RamStatic.sdkUserState.sellingData.resultPlus
    for (product in products) {
        val sdkProduct = product.getSdkProduct()
        val productUid = sdkProduct.uid
        when {
            // The branches are tested in order, so a fixed-uid fee line that is also isNoCode
            // still counts as a fee, not as promotionFee.
            productUid == 999912388869479999L -> siteFee = siteFee.add(product.getAmount())
            productUid == 88881238886947888L -> serviceFee = serviceFee.add(product.getAmount())
            product.isNoCode -> promotionFee = promotionFee.add(product.getAmount())
            else -> {
                val packageInfo = product.getTicketItemPackage()
                // Package quantity is used only for the package total price below; without a
                // package it is 1.
                val quantity = if (packageInfo != null) packageInfo.qty else BigDecimal.ONE
                var pkgAttributes: ArrayList<PrepareCouponProductAttribute>? = null
                val tags = product.getTags()
                // Null tags give null attributes, while an empty tag list gives an empty list.
                if (tags != null) {
                    pkgAttributes = ArrayList(tags.size)
                    for (tag in tags) {
                        // The attribute total is the attribute value times the line quantity, e.g.
                        // value 2 on a line of qty 3 gives 6.
                        pkgAttributes.add(
                            PrepareCouponProductAttribute(
                                tag.uid,
                                tag.attributeGroup,
                                tag.attributeName,
                                tag.packageUid,
                                BigDecimal(tag.originalAttributeValue),
                                BigDecimal(tag.attributeValue),
                                BigDecimal(tag.attributeValue).multiply(product.getQty())
                            )
                        )
                    }
                }
                // A missing category becomes an empty name, and a missing or empty barcode is sent
                // as "0".
                val categoryName = sdkProduct.sdkCategory?.name ?: ""
                val barcode = if (!sdkProduct.barcode.isNullOrEmpty()) sdkProduct.barcode else "0"
                // Amounts whose absolute value is below NumUtil.ZERO_THRESHOLD are sent as exact
                // zero. Other amounts lose trailing zeros, e.g. 12.500 becomes 12.5.
                val transferAmount = if (product.getAmount().abs() < NumUtil.ZERO_THRESHOLD) {
                    BigDecimal.ZERO
                } else {
                    product.getAmount().safeStripTrailingZeros()
                }
                // The discounted price falls back to the list sell price. A group batch uid of 0
                // is sent as null, any other value as a string. The package total is price times
                // package qty, e.g. 9.90 × 2 = 19.80.
                productInfos.add(
                    ConsumeCouponOrderInfoProduct(
                        categoryName,
                        barcode,
                        sdkProduct.uid,
                        sdkProduct.name,
                        product.getQty(),
                        sdkProduct.sellPrice,
                        product.getDiscountedSellPrice() ?: sdkProduct.sellPrice,
                        transferAmount,
                        pkgAttributes,
                        packageInfo?.thirdPartySkuCode,
                        packageInfo?.promotionComboGroupUId,
                        if (product.getGroupBatchUId() == 0L) null else product.getGroupBatchUId().toString(),
                        packageInfo?.qty,
                        packageInfo?.name,
                        packageInfo?.let { it.price.multiply(quantity) }
                    )
                )
            }
        }
    }
    // Both the total and the pay amount are taken from the same sellingData.amount.
    val totalAmount = RamStatic.sdkUserState.sellingData.amount
    val payAmount = RamStatic.sdkUserState.sellingData.amount
    // Passing false keeps every line and the stored order, unlike the prepare variant.
    val comboGroupInfos = buildComboGroupInfos(false)
    return ConsumeCouponOrderInfo(sn, totalAmount, payAmount, productInfos, comboGroupInfos, serviceFee, siteFee, promotionFee)
}

/**
 * Returns the counted quantity of one combo group, truncated to Int. If groupProducts is
 * non-empty, only it is used: matching entries' groupQty are summed, and the result is 0 when none
 * match, with no fallback to salingPlus. Otherwise the count comes from salingPlus lines in the
 * group.
 */
private fun countComboGroupQty(comboGroupUid: Long): Int {
    val produceProducts = RamStatic.sdkUserState.groupProducts
    if (produceProducts.isNotEmpty()) {
        val groupProducts = ArrayList<GroupProduct>()
        for (gp in produceProducts) {
            if (gp.groupUid == comboGroupUid) groupProducts.add(gp)
        }
        var produceTotal = BigDecimal.valueOf(0L)
        for (gp in groupProducts) {
            produceTotal = produceTotal.add(gp.groupQty)
        }
        return produceTotal.toInt()
    }

    val products = RamStatic.sdkUserState.sellingData.salingPlus
    val filteredProducts = ArrayList<Product>()
    for (product in products) {
        if (product.getGroupUid() == comboGroupUid) filteredProducts.add(product)
    }
    if (filteredProducts.isEmpty()) return 0

    var totalComboGroupQty = BigDecimal.ZERO
    // Per batch only the largest quantity counts; items without a batch are summed
    val latestQtyMap = LinkedHashMap<Long, BigDecimal>(4)
    for (product in filteredProducts) {
        val groupBatchUid = product.getGroupBatchUId()
        val packageInfo = product.getTicketItemPackage()
        // The package quantity wins over the line quantity when the line has a package.
        val pendingQty = packageInfo?.qty ?: product.getQty()
        if (groupBatchUid == 0L) {
            totalComboGroupQty = totalComboGroupQty.add(pendingQty)
            continue
        }
        val latestQty = latestQtyMap[groupBatchUid]
        // Example: batch 7 has lines of qty 2 and 3, plus one unbatched line of qty 1; the batch
        // contributes 3, so the result is 3 + 1 = 4.
        if (latestQty == null || pendingQty > latestQty) {
            latestQtyMap[groupBatchUid] = pendingQty
        }
    }
    var groupBatchTotal = BigDecimal.ZERO
    for (qty in latestQtyMap.values) {
        groupBatchTotal = groupBatchTotal.add(qty)
    }
    return groupBatchTotal.add(totalComboGroupQty).toInt()
}

/**
 * Works out a consume count per coupon code. The inputs are first copied, checkout coupons before
 * the others. Returns null only when both lists are empty, otherwise a list that may be empty. The
 * first pass totals coupon qty per combo group. The second pass chooses each coupon's count,
 * capped by maxConsume.
 */
fun calculateConsumeCodes(
    usePrepareCouponV2sForCheckout: List<UsePrepareCouponV2>,
    useCoupons: List<UsePrepareCouponV2>,
    fromCheckout: Boolean
): List<ConsumeCodeInfo>? {
    val usePrepareCouponV2s = ArrayList(usePrepareCouponV2sForCheckout.map { it.copy() })
    usePrepareCouponV2s.addAll(useCoupons.map { it.copy() })

    if (usePrepareCouponV2s.isEmpty()) return null

    val consumeCodeInfos = ArrayList<ConsumeCodeInfo>()
    val comboGroupUsedMap = HashMap<Long, Int>(4)
    val comboGroupCouponQtyMap = HashMap<Long, Int>(4)

    for (coupon in usePrepareCouponV2s) {
        val discount = coupon.prepareCoupon.discountInfo.firstOrNull()
        val groupUid = discount?.promotionComboGroupUid
        if (groupUid != null && groupUid != 0L) {
            // These per-group coupon totals are used only to decide whether the adjustment below
            // is logged.
            comboGroupCouponQtyMap[groupUid] = (comboGroupCouponQtyMap[groupUid] ?: 0) + coupon.qty
        }
    }

    for (coupon in usePrepareCouponV2s) {
        // At checkout, or for couponType 100, the requested qty is used as is, still capped at the
        // end.
        val consumeCount = if (fromCheckout || coupon.prepareCoupon.couponType == 100) {
            coupon.qty
        } else {
            val selectedDiscount = coupon.prepareCoupon.discountInfo.firstOrNull()
            // A coupon with no discount detail is logged and produces no entry.
            if (selectedDiscount == null) {
                AppLogger.getInstance().log(
                    "\u56e2\u8d2d\u5238V2\u8ba1\u7b97\u8df3\u8fc7\u65e0\u5546\u54c1\u660e\u7ec6\u5238\uff1acouponCode=",
                    coupon.prepareCoupon.couponCode, ", qty=", coupon.qty, ", couponType=",
                    coupon.prepareCoupon.couponType
                )
                continue
            } else {
                val groupUid = selectedDiscount.promotionComboGroupUid
                // itemNum sums the quantities of every discount entry for the same product as the
                // first entry; it is the divisor in the non-combo branch.
                val itemDetails = coupon.prepareCoupon.discountInfo.filter { it.productUid == selectedDiscount.productUid }
                var itemNum = 0.toBigDecimal()
                for (d in itemDetails) {
                    itemNum = itemNum.add(d.quantity)
                }
                // Combo coupons share the group's counted quantity in list order. Example: the
                // group counts 3, coupon A asks 2 (max 5) and gets 2, then coupon B asks 2 but
                // only 1 remains, so it gets 1 and a log line is written.
                if (!isNullOrZero(groupUid)) {
                    val totalComboQty = countComboGroupQty(groupUid!!)
                    val consumedQty = comboGroupUsedMap[groupUid] ?: 0
                    val remainingQty = (totalComboQty - consumedQty).coerceAtLeast(0)
                    val desiredQty = minOf(coupon.qty, coupon.prepareCoupon.maxConsume)
                    val count = minOf(desiredQty, remainingQty)
                    if (count > 0) {
                        comboGroupUsedMap[groupUid] = consumedQty + count
                    }
                    val comboCouponQty = comboGroupCouponQtyMap[groupUid] ?: coupon.qty
                    // Logs when a coupon gets nothing, gets less than it asked, or when the
                    // coupons for the group ask for more than the group holds.
                    if (count == 0 || count < desiredQty || totalComboQty < comboCouponQty) {
                        AppLogger.getInstance().log(
                            "\u5238\u626b\u7801\u4e0b\u5355V2 beforeConsume\u5957\u9910\u5238\u6570\u91cf\u8c03\u6574\uff1acouponCode=",
                            coupon.prepareCoupon.couponCode, ", groupUid=", groupUid, ", totalComboQty=", totalComboQty,
                            ", comboCouponQty=", comboCouponQty, ", usedComboQty=", consumedQty, ", couponQty=", coupon.qty,
                            ", consumeCount=", count
                        )
                    }
                    count
                } else {
                    // The count scales the sold quantity of matching lines by coupon qty over
                    // itemNum, rounded HALF_UP to 2 places and then truncated by toInt. Example: 3
                    // sold, qty 1, itemNum 2 gives 1.50, so 1.
                    val products = RamStatic.sdkUserState.sellingData.resultPlus
                    var itemProductNum = 0.toBigDecimal()
                    products.filter { p ->
                        coupon.prepareCoupon.discountInfo.any { it.productUid == p.getSdkProduct().uid }
                    }.forEach { itemProductNum = itemProductNum.add(it.getQty()) }
                    val count = itemProductNum.multiply(coupon.qty.toBigDecimal())
                        .divide(itemNum, 2, RoundingMode.HALF_UP).toInt()
                    count
                }
            }
        }
        // Counts of zero or less add no entry; positive ones are capped at maxConsume.
        if (consumeCount > 0) {
            val finalCount = minOf(consumeCount, coupon.prepareCoupon.maxConsume)
            consumeCodeInfos.add(ConsumeCodeInfo(coupon.prepareCoupon.couponCode, finalCount))
        }
    }

    return consumeCodeInfos
}

/**
 * Sets each coupon copy's qty from the consume payload, then tops up type-101 coupons from
 * leftover combo groups; returns the copies with the payload. Coupons with a combo uid take
 * quantity from same-batch groups, stopping at maxConsume. Other coupons take the summed quantity
 * of lines matching their barcode. Leftover groups fill later coupons.
 */
fun matchComboCoupons(usePrepareCoupons:List<UsePrepareCoupon>,useCoupons:List<UsePrepareCoupon>,sn:String):Pair<ArrayList<UsePrepareCoupon>,ConsumeCouponOrderInfo>{
    val usePrepareCoupons2 = ArrayList(usePrepareCoupons.map { it.copy() })
    usePrepareCoupons2.addAll(useCoupons.map { it.copy() })
    val info = buildConsumeOrderInfo(sn)
    val promotionComboGroupInfos = info.promotionComboGroupInfos.orEmpty()
    val matchedComboGroups = ArrayList<PromotionComboGroupInfo>(4)
    val remainingComboGroups = ArrayList<PromotionComboGroupInfo>(4)
    for (coupon in usePrepareCoupons2) {
        // Coupons with no package products keep their qty.
        if (coupon.prepareCoupon.packageProductList.isNullOrEmpty()) {
            continue
        }
        var remainingComboQty = BigDecimal.ZERO
        // Only the first package product decides the group and batch; the group uid is compared as
        // a string below.
        val comboGroupUid = coupon.prepareCoupon.packageProductList!![0].promotionComboGroupUId
        val batchUid = coupon.prepareCoupon.packageProductList!![0].promotionComboGroupBatchUid

        if (comboGroupUid != null) {
            for (group in promotionComboGroupInfos) {
                // A group taken by an earlier coupon is not counted again.
                if (matchedComboGroups.contains(group)) continue

                val groupBatchUid = group.promotionComboGroupBatchUid
                val groupUid = group.promotionComboGroupUId.toString()
                if (groupUid == comboGroupUid) {
                    // Same-batch groups are added while the running total stays below maxConsume.
                    // Once it reaches the cap, the surplus is kept as a reduced copy. Example: max
                    // 2, groups of qty 1 then 3; first running 1; then 1+3 ≥ 2, surplus 3−(2−1)=2
                    // is kept, and qty becomes 2.
                    if (groupBatchUid == batchUid) {
                        val totalComboGroupQty = remainingComboQty.add(group.promotionComboGroupQuantity)
                        if (totalComboGroupQty < BigDecimal.valueOf(coupon.prepareCoupon.maxConsume.toLong())) {
                            remainingComboQty = remainingComboQty.add(group.promotionComboGroupQuantity)
                            remainingComboGroups.remove(group)
                            matchedComboGroups.add(group)
                        } else {
                            val withoutCouponComboQty =
                                group.promotionComboGroupQuantity - (BigDecimal.valueOf(coupon.prepareCoupon.maxConsume.toLong()) - remainingComboQty)
                            val matchedGroup = if (withoutCouponComboQty.signum() > 0) {
                                group.copy(promotionComboGroupQuantity = withoutCouponComboQty)
                            } else null
                            remainingComboQty = BigDecimal.valueOf(coupon.prepareCoupon.maxConsume.toLong())
                            matchedGroup?.let {
                                remainingComboGroups.add(it)
                            }
                            matchedComboGroups.add(group)
                            break
                        }
                    } else {
                        // Groups of the same uid but another batch are kept as leftovers, unless a
                        // later coupon matches them.
                        if (!remainingComboGroups.contains(group))
                            remainingComboGroups.add(group)
                    }
                }
            }
        } else {
            // Without a combo uid, the quantities of every payload product whose productNumber
            // equals the first package barcode are summed.
            val products = info.productList
                .filter { it.productNumber == coupon.prepareCoupon.packageProductList!![0].barcode }
            remainingComboQty = BigDecimal.valueOf(0)
            products.forEach {
                remainingComboQty = remainingComboQty.add(it.quantity)
            }
        }
        // The maxConsume cap is applied only to a positive quantity; otherwise the truncated value
        // is stored as is.
        var currentComboQty = remainingComboQty.toInt()
        if (remainingComboQty.signum() > 0) {
            currentComboQty = minOf(currentComboQty, coupon.prepareCoupon.maxConsume)
        }
        coupon.qty = currentComboQty
    }
    // Leftovers that a later coupon matched are dropped before the top-up.
    remainingComboGroups.removeAll(matchedComboGroups.toSet())
    if (remainingComboGroups.isNotEmpty()) {
        for (group in remainingComboGroups) {
            val mainCoupons = ArrayList<UsePrepareCoupon>()
            for (coupon in usePrepareCoupons2) {
                // Top-up candidates are type-101 coupons still below maxConsume whose package list
                // contains this group uid.
                if (coupon.qty < coupon.prepareCoupon.maxConsume && coupon.prepareCoupon.couponType == 101.toByte()) {
                    for (productInfo in coupon.prepareCoupon.packageProductList!!) {
                        if (productInfo.promotionComboGroupUId == group.promotionComboGroupUId.toString()) {
                            mainCoupons.add(coupon)
                            break
                        }
                    }
                }
            }
            if (mainCoupons.isEmpty()) continue
            var leastComboQty = group.promotionComboGroupQuantity.toInt()
            for (consumeQty in mainCoupons) {
                val currentQty = consumeQty.qty

                // Fills candidates in order. Example: 3 left, coupon qty 1 (max 2) rises to 2 with
                // 2 left; next coupon qty 0 (max 5) gets 0+2 = 2, and the loop stops.
                if (currentQty + leastComboQty >= consumeQty.prepareCoupon.maxConsume) {
                    leastComboQty -= consumeQty.prepareCoupon.maxConsume - currentQty
                    consumeQty.qty = consumeQty.prepareCoupon.maxConsume
                } else {
                    consumeQty.qty = currentQty + leastComboQty
                    break
                }
            }
        }
    }
    return Pair(usePrepareCoupons2, info)
}
