/*
 * Builds request bodies for a third-party coupon service (prepare, beforeConsume, consume, cancel
 * and a per-pay-method support query), queues each request at once, and turns consume responses
 * into ThirdDiscount entries on the shared sale state. Every builder reads the current cart from
 * RamStatic.sdkUserState when it is called, so prepare and consume each send the cart as it is at
 * that moment. Product conversion writes any generated businessUid back onto the Product, so later
 * calls send the same uid. applyConsumeResult then uses that uid to match response lines back to
 * local products. refreshPayMethodSupport fills payMethodSupportCache asynchronously, and
 * isPayMethodEnabled reads it.
 */
package app.config

import app.common.AppSettings
import app.common.RamStatic
import app.db.PromotionComboGroupDao
import app.display.AppLogger
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.garravan.valririo.checkout.vo.ThirdDiscount
import cn.garravan.valririo.checkout.vo.ThirdDiscountComboItem
import cn.garravan.valririo.checkout.vo.ThirdDiscountProductItem
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.couponPaySwitch.V2.CancelCouponInfoResult
import cn.valririo.www.mo.couponPaySwitch.V2.ConsumeCodeInfo
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponProductInfoV2
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.android.volley.VolleyError
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 第三方券 V2 接口：prepare / beforeConsume / consume / cancel 及支付方式支持查询。
 */
object ThirdPartyCouponApi {

    // region 缓存

    @JvmField
    var prepareCoupons: MutableList<UsePrepareCouponV2> = ArrayList(4)

    /**
     * payMethod code → 是否支持（来自 `queryPayMethodSupport` 接口）。
     * 未缓存的支付方式在刷新时先置为 true。
     */
    @JvmStatic
    val payMethodSupportCache = HashMap<Int, Boolean>(4)

    @JvmField
    var consumeResponses: ArrayList<ApiRespondData<ThirdPartyConsumeResponseInfo>> = ArrayList(4)

    // endregion

    // region Consume result

    /**
     * 把核销接口返回的 `consumeInfo` 转成 [ThirdDiscount] 写入当前销售数据。
     */
    @JvmStatic
    fun applyConsumeResult(result: ThirdPartyConsumeResponseInfo?) {
        // Clearing first means each call replaces the previous third discounts, and a null result
        // leaves none.
        RamStatic.sdkUserState.state.thirdDiscounts.clear()

        if (result == null) return

        val discounts = ArrayList<ThirdDiscount>()
        for (info in result.consumeInfo) {
            val discount = ThirdDiscount().apply {
                // The discount covers both parts, while income is only the booked part; for
                // example, discountAmount 5 and bookAmount 20 give discountAmount 25 and
                // incomeAmount 20.
                discountAmount = info.discountAmount + info.bookAmount
                incomeAmount = info.bookAmount
                discountType = result.discountType
                // A string template turns a null discountCode into the text "null".
                discountCode = "${result.discountCode}"
                discountGroupName = result.couponGroupName
                discountName = info.couponName
                discountTimes = 1
                discountRuleUid = 0L
                promotionRuleUserId = 0L
            }

            // 应用券分配规则（仅处理 ALL_SUITABLE_BARCODE 类型）
            var filteredDiscountInfoList = info.discountInfoList.toMutableList()
            // Only ALL_SUITABLE_BARCODE narrows the list; a null assign info or any other type
            // keeps every line. An assign item whose productUid and comboGroupUid are both null
            // matches every line, and an empty assignItemInfoSet removes them all.
            info.thirdPartyCouponAssignInfo?.let { assignInfo ->
                if (assignInfo.assignType == "ALL_SUITABLE_BARCODE") {
                    val assignItemInfoSet = assignInfo.assignItemInfoSet
                    filteredDiscountInfoList = filteredDiscountInfoList.filter { discountInfo ->
                        assignItemInfoSet.any { item ->
                            (item.productUid == null || item.productUid == discountInfo.productUid) &&
                                    (item.comboGroupUid == null || item.comboGroupUid == discountInfo.promotionComboGroupUid)
                        }
                    }.toMutableList()
                }
            }

            val discountItems = ArrayList<Any>(filteredDiscountInfoList.size)
            // 通过 promotionComboGroupBatchUid 区分 Product 和 ComboProductGroup
            // promotionComboGroupBatchUid = null/0L 表示普通商品，否则表示组合组批次
            val perCouponGroupInfoItemMap: MutableMap<Long, MutableList<ThirdPartyCouponDiscountInfoV2>> = LinkedHashMap()
            // A null batch uid is mapped to 0 so that all plain products share one bucket;
            // LinkedHashMap keeps buckets in first-seen order, so items follow the response order.
            filteredDiscountInfoList.forEach {
                val batchUid = it.promotionComboGroupBatchUid ?: 0L
                perCouponGroupInfoItemMap.getOrPut(batchUid) { ArrayList() }.add(it)
            }
            perCouponGroupInfoItemMap.forEach { (batchUid, list) ->

                if (batchUid == 0L) {
                    // Each plain line becomes its own product item, with no grouping.
                    val discountProducts = list.map { discountInfo -> discountInfo.toDiscountProductItem() }
                    discountItems.addAll(discountProducts)
                } else {
                    val items = list.map { it.toDiscountProductItem() }
                    // The combo's price is found through the product matching the first line's
                    // businessUid in resultPlus; the other lines of the batch are not consulted.
                    val product = RamStatic.sdkUserState.state.resultPlus.firstOrNull { it.businessUid == list[0].businessUid }
                    val comboGroup = ThirdDiscountComboItem().apply {
                        // Combo batch lines must carry promotionComboGroupUid; a null here throws
                        // NullPointerException.
                        promotionComboGroupUId = list[0].promotionComboGroupUid!!
                        promotionComboGroupBatchUid = list[0].promotionComboGroupBatchUid.toString()
                        quantity = BigDecimal.ONE
                        sellPrice = BigDecimal.ZERO
                        if (product != null) {
                            // This local list shadows the outer one. In-memory combo groups are
                            // searched first, then the DAO by promotion rule uid, and the price
                            // stays zero if neither finds a group.
                            val list = RamStatic.sdkUserState.comboGroups
                            val promotionComboGroup = (list?.firstOrNull { it.sdkPromotionRule.uid == product.promotionUid }
                                ?: PromotionComboGroupDao.getInstance().queryByPromotionRuleUid(product.promotionUid))
                            sellPrice = promotionComboGroup?.comboPrice ?: BigDecimal.ZERO
                        }

                        setProducts(items)
                    }
                    discountItems.add(comboGroup)
                }
            }
            discount.items = discountItems
            discounts.add(discount)
        }
        // Discounts are added only after every coupon line is built, so an exception midway leaves
        // the list cleared.
        RamStatic.sdkUserState.state.thirdDiscounts.addAll(discounts)
    }

    /**
     * 将优惠明细转换为 [ThirdDiscountProductItem]，按 businessUid 关联本地商品的 batchAddUid 和 sellPrice。
     */
    private fun ThirdPartyCouponDiscountInfoV2.toDiscountProductItem(): ThirdDiscountProductItem {
        // Lines are matched to local products by businessUid. When no match exists, batchUid and
        // sellPrice fall back to 0, while productUid and quantity still come from the response.
        val item = ThirdDiscountProductItem()
        val sdkProduct = RamStatic.sdkUserState.state.resultPlus.firstOrNull { it.businessUid == this@toDiscountProductItem.businessUid }
        item.productUid = productUid
        item.batchUid = sdkProduct?.batchAddUid ?: 0L
        item.quantity = quantity
        item.sellPrice = sdkProduct?.sdkProduct?.sellPrice ?: BigDecimal.ZERO
        return item
    }

    // endregion

    // region Request builders

    /**
     * 选取上送的商品列表：没有组合组且 salingPlus 非空时用 salingPlus，否则用 resultPlus。
     */
    private fun pickSellingProducts(): List<Product> {
        val state = RamStatic.sdkUserState.state
        // salingPlus is used only when no group products exist; otherwise resultPlus is used even
        // if salingPlus is filled.
        return if (RamStatic.sdkUserState.groupProducts.isEmpty() && state.salingPlus.isNotEmpty()) state.salingPlus
        else state.resultPlus
    }

    /**
     * 按组合组 uid 取出各组合组的份数与商品：优先用 groupProducts，
     * 否则按 groupBatchUId 分组，份数取 ticketItemPackage 的数量，缺失时取商品最大数量。
     */
    private fun buildComboGroups(groupUid: Long, products: List<Product>): List<ComboGroupProducts> {
        // Entries in groupProducts take precedence. Otherwise products are grouped by
        // groupBatchUId, and each batch's quantity is the first ticketItemPackage qty found, else
        // the largest item qty; a batch of items with qty 2 and 3 and no package gives 3.
        val matchedGroups = RamStatic.sdkUserState.groupProducts.filter { it.groupUid == groupUid }
        if (matchedGroups.isNotEmpty()) {
            return matchedGroups.map { ComboGroupProducts(it.groupQty, it.groupProducts) }
        }
        return products.filter { it.groupUid == groupUid }
            .groupBy { it.groupBatchUId }
            .values
            .map { list ->
                val qty = list.firstNotNullOfOrNull { it.ticketItemPackage?.qty } ?: list.maxOf { it.qty }
                ComboGroupProducts(qty, list)
            }
    }

    /**
     * 从 [pickSellingProducts] 返回的列表出发，过滤掉特殊商品、无码商品和无条码商品，
     * 转成券接口 V2 的 `ThirdPartyCouponProductInfoV2` 列表。
     * 开关开启时普通商品按原价上送，组合组商品按 comboPrice 按原价占比均摊。
     */
    private fun buildProductList(): MutableList<ThirdPartyCouponProductInfoV2> {
        // Drops the two fixed sdkProduct uids, no-code items and items without a barcode, before
        // anything is priced.
        var selected = pickSellingProducts()
            .filter {
                it.sdkProduct.uid != 88881238886947888L
                        && it.sdkProduct.uid != 999912388869479999L
                        && !it.isNoCode
                        && !it.sdkProduct.barcode.isNullOrEmpty() }
                .toMutableList()

        // This runs on the same Product objects held in the sale state, so renumbered uids persist
        // beyond this request.
        if (FeatureSwitch.isBusinessUidNormalizeEnabled()) {
            selected.normalizeBusinessUids()
        }

        // With the switch off, each item sends amount plus rounding as the with-taste value and
        // that minus tagsAmount as received money; amount 10, rounding 0.2 and tags 1 give 10.2
        // and 9.2.
        if (!AppSettings.couponUseOriginalAmount) {
            // 逐个商品上送，组合组子商品附带组合份数
            return selected.map { product ->
                val promotionComboGroupQuantity = if (product.groupUid != 0L) {
                    // The combo groups are rebuilt for every combo item, and the item's batch is
                    // found by comparing the first product of each group; no match sends a null
                    // quantity.
                    val groups = buildComboGroups(product.groupUid, selected)
                    groups.firstOrNull { group ->
                        group.products.isNotEmpty() && group.products[0].groupBatchUId == product.groupBatchUId
                    }?.qty
                } else null
                product.toProductInfo(
                    product.amount.add(product.roundingAmount()),
                    product.amount.add(product.roundingAmount()).subtract(product.tagsAmount),
                    promotionComboGroupQuantity?.toInt()
                )
            }.toMutableList()
        }

        // 按 groupUid 分组，组合组按 comboPrice 均摊
        val result = ArrayList<ThirdPartyCouponProductInfoV2>(pickSellingProducts().size)
        // With the switch on, items are grouped by groupUid, where 0 marks plain products priced
        // at their original amounts.
        selected.groupBy { it.groupUid }.forEach { (groupUid, groupProducts) ->
            if (groupUid == 0L) {
                groupProducts.forEach { product ->
                    result.add(product.toProductInfo(product.originalAmount, product.originalAmount.subtract(product.originalTagsAmount)))
                }
                return@forEach
            }
            // Only the filtered products of this group are passed, so excluded items do not count
            // toward the split.
            val comboGroups = buildComboGroups(groupUid, groupProducts)
            if (comboGroups.isEmpty()) return@forEach
            // If no combo definition is found in memory or in the DAO, this group's products are
            // left out of the list entirely.
            val comboGroup = RamStatic.sdkUserState.comboGroups?.firstOrNull { it.uid == groupUid }
                ?: PromotionComboGroupDao.getInstance().queryByUid(groupUid)
                ?: return@forEach
            comboGroups.forEachIndexed { index, comboGroupProducts ->
                val groupQuantity = comboGroupProducts.qty
                // The target for one batch is the combo price times the number of combo servings.
                val groupTargetAmount = comboGroup.comboPrice.multiply(groupQuantity)
                val totalOriginalAmount = comboGroupProducts.products.fold(BigDecimal.valueOf(0)) { acc, product ->
                    acc.add(product.originalAmountWithoutTags)
                }
                // Each item's share is its original amount without tags times this ratio, so the
                // total original amount must be nonzero or divide throws ArithmeticException.
                // Example: comboPrice 30, qty 1 and originals 20 and 20 give scale 0.75 and shares
                // 15 and 15.
                val scale = groupTargetAmount.divide(totalOriginalAmount, 9, RoundingMode.HALF_UP)
                val subAmounts = comboGroupProducts.products.map { it.originalAmountWithoutTags.multiply(scale) }.toMutableList()
                // The with-taste amount adds the item's current tagsAmount back on top of its
                // share.
                val subPromoAmounts = comboGroupProducts.products.mapIndexed { i, product -> subAmounts[i].add(product.tagsAmount) }.toMutableList()
                val subSum = subAmounts.fold(BigDecimal.valueOf(0)) { acc, a -> acc.add(a) }
                // 均摊误差补到最后一件
                val remainder = groupTargetAmount.subtract(subSum)
                if (remainder.signum() != 0) {
                    val lastIndex = subAmounts.size - 1
                    subAmounts[lastIndex] = subAmounts.last().add(remainder)
                    subPromoAmounts[lastIndex] = subPromoAmounts[lastIndex].add(remainder)
                }
                comboGroupProducts.products.forEachIndexed { i, product ->
                    result.add(product.toProductInfo(subPromoAmounts[i], subAmounts[i], comboGroupProducts.qty.toInt()))
                }
            }
        }
        return result
    }

    /** 订单总额：开关开启时取购物车原价合计，否则为销售金额加各商品抹零金额。 */
    private fun orderTotalAmount(): BigDecimal {
        // This uses the same switch as buildProductList, so the order total matches how item
        // amounts were priced.
        return if (AppSettings.couponUseOriginalAmount) {
            RamStatic.sdkUserState.sumOriginalAmount()
        } else {
            val state = RamStatic.sdkUserState.state
            // Rounding is added back on top of the sale amount, mirroring the per-item amount plus
            // roundingAmount used when the switch is off.
            state.resultPlus.sumOf { it.roundingAmount() } + state.amount
        }
    }

    /** 商品明细中抹零优惠的合计。 */
    private fun Product.roundingAmount(): BigDecimal {
        // A null details list gives zero; only ROUNDING entries count, and a null amount counts as
        // zero.
        val details = discountDetails ?: return BigDecimal.ZERO
        var roundingAmount = BigDecimal.ZERO
        for (detail in details) {
            if (detail.discountType == DiscountType.ROUNDING.name) {
                roundingAmount = roundingAmount.add(detail.discountTotalAmount ?: BigDecimal.ZERO)
            }
        }
        return roundingAmount
    }

    /** 为空或重复的 businessUid 重新生成，保证列表内唯一。 */
    private fun List<Product>.normalizeBusinessUids() {
        // The first product holding a uid keeps it, and null or repeated uids get a fresh one,
        // regenerated until it is unused in this list; uids [5, 5, null] keep 5 once and renumber
        // the other two.
        val usedUids = HashSet<Long>(size)
        for (product in this) {
            val businessUid = product.businessUid
            if (businessUid != null && usedUids.add(businessUid)) continue
            var newUid = MoneyUtil.generateUid()
            while (!usedUids.add(newUid)) newUid = MoneyUtil.generateUid()
            product.businessUid = newUid
            AppLogger.getInstance()
                .log("TuangouCouponApiV2 normalize businessUid productUid=${product.sdkProduct.uid}, old=$businessUid, new=$newUid")
        }
    }

    // endregion

    // region Pay method support table

    private fun cachePayMethodSupport(
        payMethod: SdkCustomerPayMethod,
        data: ApiRespondData<*>
    ) {
        // The raw response is logged before any checks, so failed replies are logged as well.
        AppLogger.log(data.raw)
        val supportSdk = data.result
        // A failed reply or a non-Boolean result leaves the existing entry, usually the default
        // true, in place.
        if (!data.isSuccess || supportSdk !is Boolean) {
            return
        }
        val code = payMethod.code
        payMethodSupportCache[code] = supportSdk
    }

    /**
     * 刷新各支付方式的支持缓存：`clearCache` 为 true 时先清空；
     * 未缓存的支付方式先置为 true，再逐个异步查询。
     */
    @JvmOverloads
    @JvmStatic
    fun refreshPayMethodSupport(clearCache: Boolean = true) {
        if (clearCache) payMethodSupportCache.clear()
        for (payMethod in RamStatic.sub0PayMethods) {
            val code = payMethod.code
            // Pay methods not yet answered are assumed supported, so isPayMethodEnabled allows
            // them until a reply says false.
            if (!payMethodSupportCache.containsKey(code)) {
                payMethodSupportCache[code] = true
            }
        }
        // Queries run asynchronously, and each reply overwrites its own code whenever it arrives.
        for (payMethod in RamStatic.sub0PayMethods) {
            val code = payMethod.code
            queryPayMethodSupport(code.toString())
                .onSuccess { data -> cachePayMethodSupport(payMethod, data) }
                .onError { err -> logError(err) }
        }
    }

    /**
     * 开关关闭，或缓存中该支付方式不为 false 时返回 true。
     */
    @JvmStatic
    fun isPayMethodEnabled(paymentMethodCode: Int): Boolean {
        // Only an explicit false blocks a method, and only while couponUseOriginalAmount is on; a
        // missing entry reads as null and passes.
        return (!AppSettings.couponUseOriginalAmount || payMethodSupportCache[paymentMethodCode] != false)
    }

    // endregion

    // region Private builders

    /**
     * 将商品转换为 ThirdPartyCouponProductInfoV2，缺少 businessUid 时生成并写回商品。
     */
    private fun Product.toProductInfo(
        shouldReceivedMoneyWithTaste: BigDecimal,
        shouldReceivedMoney: BigDecimal,
        promotionComboGroupQuantity: Int? = null
    ): ThirdPartyCouponProductInfoV2 {
        // The generated uid is stored on the product, so later requests and applyConsumeResult see
        // the same value.
        val safeBusinessUid = businessUid ?: MoneyUtil.generateUid()
        businessUid = safeBusinessUid
        // Zero groupBatchUId or groupUid values are sent as null, marking a plain product.
        return ThirdPartyCouponProductInfoV2(
            safeBusinessUid,
            sdkProduct.uid,
            sdkProduct.barcode,
            sdkProduct.name,
            qty,
            ItemAmountUtil.normalizeAmount(shouldReceivedMoney),
            ItemAmountUtil.normalizeAmount(shouldReceivedMoneyWithTaste),
            groupBatchUId.takeIf { it != 0L },
            groupUid.takeIf { it != 0L },
            promotionComboGroupQuantity
        )
    }

    // endregion

    // region API calls

    /**
     * 预校验券。
     */
    @JvmStatic
    fun prepareCoupon(
        couponCode: String,
        payMethodCode: String,
        prepareCount: Int? = null
    ): ApiRequest<PrepareCouponResponse> {
        val path = ApiConfig.buildUrl(ApiConfig.baseUrl, "thirdPartyCouponV2/prepare")
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["payMethodCode"] = payMethodCode
        params["code"] = couponCode
        // The product list and total are computed now, so the request reflects the cart at the
        // moment of the call.
        params["productList"] = buildProductList()
        params["prepareCount"] = prepareCount
        // The same lastSaleUid is sent as valririoOrderNo, and also as localOrderUid when consuming.
        params["valririoOrderNo"] = "${RamStatic.sdkUserState.lastSaleUid}" // 小票编号
        params["orderTotalAmount"] = orderTotalAmount() // 订单总额
        // The request is queued before it is returned, so callers attach handlers to an
        // already-queued request.
        return ApiRequest(path, params, PrepareCouponResponse::class.java, "thirdPartyCoupon/prepare")
            .also { it.setRetryPolicy(ApiRequest.defaultRetryPolicy()); ManagerApp.getRequestQueue().add(it) }
    }

    /**
     * 取消券。
     */
    @JvmStatic
    fun cancelCoupon(
        payMethodCode: String,
        localOrderNo: String?,
        localOrderUid: String? = null,
        valririoOrderNo: String? = null
    ): ApiRequest<CancelCouponInfoResult> {
        // Every order identifier is sent as given, including nulls; the cart is not included.
        val path = ApiConfig.buildUrl(ApiConfig.baseUrl, "thirdPartyCouponV2/cancel")
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["payMethodCode"] = payMethodCode
        params["localOrderNo"] = localOrderNo
        params["localOrderUid"] = localOrderUid
        params["valririoOrderNo"] = valririoOrderNo
        return ApiRequest(path, params, CancelCouponInfoResult::class.java, "thirdPartyCouponV2/cancel")
            .also { it.setRetryPolicy(ApiRequest.defaultRetryPolicy()); ManagerApp.getRequestQueue().add(it) }
    }

    /**
     * Shared by beforeConsume and consume, which differ only in endpoint; localOrderUid takes
     * lastSaleUid as-is, while valririoOrderNo takes its string form.
     */
    private fun postConsume(
        apiMethod: String,
        payMethodCode: String,
        consumeCodeInfoList: List<ConsumeCodeInfo>
    ): ApiRequest<ThirdPartyConsumeResponseInfo> {
        val path = ApiConfig.buildUrl(ApiConfig.baseUrl, apiMethod)
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["payMethodCode"] = payMethodCode
        params["localOrderUid"] = RamStatic.sdkUserState.lastSaleUid
        params["consumeCodeInfoList"] = consumeCodeInfoList
        params["productList"] = buildProductList()
        params["valririoOrderNo"] = "${RamStatic.sdkUserState.lastSaleUid}" // 小票编号
        params["orderTotalAmount"] = orderTotalAmount() // 订单总额
        return ApiRequest(path, params, ThirdPartyConsumeResponseInfo::class.java, apiMethod)
            .also { it.setRetryPolicy(ApiRequest.defaultRetryPolicy()); ManagerApp.getRequestQueue().add(it) }
    }

    /**
     * 支付前预占。
     */
    @JvmStatic
    fun beforeConsume(
        payMethodCode: String,
        consumeCodeInfoList: List<ConsumeCodeInfo>
    ): ApiRequest<ThirdPartyConsumeResponseInfo> {
        return postConsume("thirdPartyCouponV2/beforeConsume", payMethodCode, consumeCodeInfoList)
    }

    /**
     * 提交核销。
     */
    @JvmStatic
    fun consume(
        payMethodCode: String,
        consumeCodeInfoList: List<ConsumeCodeInfo>
    ): ApiRequest<ThirdPartyConsumeResponseInfo> {
        return postConsume("thirdPartyCouponV2/consume", payMethodCode, consumeCodeInfoList)
    }

    /**
     * 查询支付方式是否支持。
     */
    @JvmStatic
    fun queryPayMethodSupport(payMethodCode: String): ApiRequest<Any> {
        val path = ApiConfig.buildUrl(ApiConfig.baseUrl, "thirdPartyCouponV2/queryPayMethodSupport")
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["payMethodCode"] = payMethodCode
        // No response class and no retry policy are set here; cachePayMethodSupport accepts the
        // result only if it parses as a Boolean.
        return ApiRequest<Any>(path, params, null, "thirdPartyCouponV2/queryPayMethodSupport")
            .also { ManagerApp.getRequestQueue().add(it) }
    }

    private fun logError(error: VolleyError) {
        AppLogger.log(error.toString())
    }

    // endregion
}
