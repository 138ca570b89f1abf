/*
 * Turns a synced self-service order into basket data and hangs it on a table. buildProducts maps
 * each order item to a Product, using the enabled local product or one built from the item's own
 * price, name and barcode, and adds options, combo packages, discounts and hotpot data.
 * buildSellingData then either runs the discount calculation or, when pay infos exist, sums the
 * paid amounts without any discounting. handleHangOrder resolves the first table's status and then
 * does one of three things: it hangs an already paid order, adds a pending order to a free or
 * reusable table, or first fetches the table's existing pending orders from the host. The presence
 * of pay infos selects the paid path in both buildSellingData and handleHangOrder.
 */
package app.promotion.coupon

import android.text.TextUtils
import app.db.ProductOrderItemAttributeDao
import app.db.ProductTable
import app.db.PromotionComboGroupDao
import app.display.AppLogger
import app.hang.HangReceiptManager
import app.promotion.ListUtil
import app.selling.BasketItemBuilder
import app.selling.SellingData
import selling.SellingManager
import app.weborder.TakeOutOrderHelper
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo
import cn.valririo.www.hostclient.objects.AddPendingOrderParams
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SelfserviceExtData
import cn.valririo.www.vo.TicketItemPackage
import com.google.gson.reflect.TypeToken
import dao.TableStatusDao
import java.math.BigDecimal
import java.math.RoundingMode
import app.common.AppSettings

/**
 * 自助单结算数据和挂单的构建
 */
class SelfOrderSellingHelper {

    companion object ItemPriceCalculator {
        @JvmStatic
        fun resolvePrice(selfServiceOrderItem: SyncSelfServiceOrderItem): BigDecimal {
            // Falls back in order from sellPrice to totalAmount divided by quantity, then to
            // discountPrice, then to zero. The division keeps two decimals, rounding half up, so
            // totalAmount 10 with quantity 3 gives 3.33. When quantity is null or zero, the
            // non-null totalAmount is ignored and discountPrice is used.
            return selfServiceOrderItem.sellPrice
                ?: selfServiceOrderItem.totalAmount?.let {
                    val productQuantity = selfServiceOrderItem.productQuantity
                    if (productQuantity != null && productQuantity.compareTo(BigDecimal.ZERO) != 0) {
                        it.divide(productQuantity, 2, RoundingMode.HALF_UP)
                    } else {
                        selfServiceOrderItem.discountPrice ?: BigDecimal.ZERO
                    }
                }
                ?: (selfServiceOrderItem.discountPrice ?: BigDecimal.ZERO)
        }
    }

    private fun findTableStatus(targetTable: SdkRestaurantTable): TableStatus? {
        // Among the table's status rows, one that is Ordered or BookedUp is preferred, otherwise
        // the first row is taken, and null is returned when the table has no rows.
        val list = TableStatusDao.getInstance().query("tableUid=?", arrayOf(targetTable.uid.toString()))
        return list.firstOrNull { tableStatus ->
            tableStatus.status == TableInStatus.Ordered || tableStatus.status == TableInStatus.BookedUp
        } ?: list.firstOrNull()
    }

    // 构建结算和挂单需要的参数
    fun buildSellingData(products: List<Product>, sdkCustomer: SdkCustomer?, allQty: BigDecimal,
                         tables: List<SdkRestaurantTable>, selfServiceOrder: SyncSelfServiceOrder,
                         selfServiceOrderPayInfos: List<SyncSelfServiceOrderPayInfo>?): SellingData {
        var localSellingData = SellingData()
        if (selfServiceOrderPayInfos.isNullOrEmpty()) {
            // The customer discount is applied to the same SellingData before calculate runs on
            // it. The grouped products and amount below come from that discount result.
            SellingManager.applyCustomerDiscount(localSellingData, sdkCustomer)
            val discountResult = BasketItemBuilder.getInstance(4).calculate(
                localSellingData,
                products,
                sdkCustomer,
                AppSettings.enableDiscount,
                null,
                MoneyUtil.DEFAULT_DISCOUNT,
                true)
            val resultData = HangReceiptManager.buildProductGroups(discountResult, products)
            localSellingData.discountResult = discountResult
            localSellingData.products = products
            localSellingData.resultProducts = resultData.products
            localSellingData.amount = resultData.amount
            localSellingData.sdkCustomer = sdkCustomer
            localSellingData.remark = selfServiceOrder.comment
            localSellingData.restaurantTables = tables
            localSellingData.selfServiceOrder = selfServiceOrder
            localSellingData.totalQty = allQty
            localSellingData.peopleCount = selfServiceOrder.peopleNum
            localSellingData.discountCalculated = true
            localSellingData.discount = MoneyUtil.DEFAULT_DISCOUNT
        } else {
            // 已有支付信息的自助单，不再计算优惠
            var totalPaid = BigDecimal.ZERO
            // The amount is the sum of payAmount over all pay infos, so 20 and 15.5 give 35.5. In
            // this branch no discount result is stored, and resultProducts is simply the raw
            // product list.
            for (payInfoBean in selfServiceOrderPayInfos) {
                totalPaid = totalPaid.add(payInfoBean.payAmount)
            }
            // Sets showState to 2 on the first table only, and an empty tables list throws an
            // index error here.
            tables[0].showState = 2
            localSellingData.apply {
                this.products = products
                resultProducts = products
                this.sdkCustomer = sdkCustomer
                remark = selfServiceOrder.comment
                restaurantTables = tables
                peopleCount = selfServiceOrder.peopleNum
                this.selfServiceOrder = selfServiceOrder
                totalQty = allQty
                amount = totalPaid
                selfServicePayInfos = selfServiceOrderPayInfos
            }
        }
        return localSellingData
    }


    /**
     * 自助单挂单
     */
    fun handleHangOrder(sellingData: SellingData, selectServiceOrder: SyncSelfServiceOrder,
                        selfServiceOrderPayInfos: List<SyncSelfServiceOrderPayInfo>?) {
        // Only the first table is used, so restaurantTables must not be empty.
        val userHasSelectTable = sellingData.restaurantTables[0]
        var localSdkRestaurantTable = userHasSelectTable.tableStatus
        if (localSdkRestaurantTable == null) {
            // 桌台没有状态时，从数据库中查找
            localSdkRestaurantTable = findTableStatus(userHasSelectTable)
        }
        // 已经选定桌台
        userHasSelectTable.tableStatus = localSdkRestaurantTable

        // One HangOrderService instance serves every call below, including the one made inside the
        // fetch callback.
        val hangService = HangOrderService()
        // 已有支付信息，直接按已支付挂单
        if (!selfServiceOrderPayInfos.isNullOrEmpty()) {
            // A paid order skips every table status check below. The resolved status has already
            // been stored on the table before it is hung.
            hangService.hangPaidOrder("SelfOrderHangManager", sellingData, selectServiceOrder, selfServiceOrderPayInfos, true)
            return
        }

        // A null status means the table is free, so the order goes to the final addPendingOrder
        // branch.
        var isTableOpened = localSdkRestaurantTable != null
        if (isTableOpened) {
            // A LocalPaid or ToBeCleared status is reused with a new uid, a zero pendingOrderUid
            // and fresh timestamps, so the new order is not attached to the old one.
            if (localSdkRestaurantTable!!.status == TableInStatus.LocalPaid || localSdkRestaurantTable.status == TableInStatus.ToBeCleared) {
                // 本地已支付或待清台，允许直接覆盖
                localSdkRestaurantTable.apply {
                    uid = MoneyUtil.generateUid()
                    pendingOrderUid = 0L
                    createdDateTime = DateUtils2.now()
                    busiCreateDateTime = DateUtils2.now()
                }
                // 清空座位费
                userHasSelectTable.seatingFee = BigDecimal.ZERO
                // Marking the table as not opened makes the host fetch below skip, so the order is
                // added directly.
                isTableOpened = false
            } else {
                isTableOpened = true
                // 已开台，人数优先取自助单的，否则取开台人数
                sellingData.peopleCount = if (selectServiceOrder.peopleNum > 0) selectServiceOrder.peopleNum else localSdkRestaurantTable.peopleCount
            }
            // The host's pending orders are fetched only when the table is opened and
            // collectPendingOrderUids reports uids to fetch. Otherwise the order is added without
            // a fetch.
            val pendingOrderUids: ArrayList<Long> = ArrayList()
            if (isTableOpened && hangService.collectPendingOrderUids(localSdkRestaurantTable.uid, localSdkRestaurantTable.markNo,
                    pendingOrderUids)) {
                hangService.fetchPendingOrders("SelfOrderHangManager", pendingOrderUids) { errorCode, message ->
                    if (errorCode == 0) {
                        // This add runs only after the fetch reports errorCode 0, and any other
                        // code just logs an error. Each of the three add calls passes the same
                        // parameters: a pending order number from the self-service orderNo, a new
                        // uid, the SelfServiceOrder source, and the order's id and number.
                        hangService.addPendingOrder("SelfOrderHangManager", sellingData, AddPendingOrderParams(hangService.createPendingOrderNo(selectServiceOrder.orderNo),
                            MoneyUtil.generateUid(),
                            PendingOrderSourceType.SelfServiceOrder,
                            selectServiceOrder.id,
                            selectServiceOrder.orderNo,
                            hangOrder = true,
                            autoDelivery = true))
                    } else AppLogger.getInstance().error("自助单自动挂单失败：获取主机单据数据异常！")
                }
            } else hangService.addPendingOrder("SelfOrderHangManager", sellingData,
                AddPendingOrderParams(hangService.createPendingOrderNo(selectServiceOrder.orderNo),
                    MoneyUtil.generateUid(),
                    PendingOrderSourceType.SelfServiceOrder,
                    selectServiceOrder.id,
                    selectServiceOrder.orderNo,
                    hangOrder = true,
                    autoDelivery = true))
        } else {
            // The table is free, so no pending orders need fetching first.
            hangService.addPendingOrder("SelfOrderHangManager", sellingData,
                AddPendingOrderParams(hangService.createPendingOrderNo(selectServiceOrder.orderNo),
                    MoneyUtil.generateUid(),
                    PendingOrderSourceType.SelfServiceOrder,
                    selectServiceOrder.id,
                    selectServiceOrder.orderNo,
                    hangOrder = true,
                    autoDelivery = true))
        }
    }

    // 构建购物车商品
    fun buildProducts(selfServiceOrderItems: List<SyncSelfServiceOrderItem>,
                      selfServiceOrderPayInfos: List<SyncSelfServiceOrderPayInfo>?,
                      searchItemAttrs: Boolean = false): Pair<BigDecimal, List<Product>> {
        // Returns the summed item quantity together with the products, kept in item order.
        val products = mutableListOf<Product>()
        var productNumber = BigDecimal.ZERO
        for (selfServiceOrderItem in selfServiceOrderItems) {
            // Only enabled local products are found. A disabled or unknown uid falls through to a
            // product built from the order item.
            var productTable = ProductTable.getInstance()
                .findEnabledByUid(selfServiceOrderItem.productUid)

            // 本地找不到商品时，用自助单明细构建
            if (productTable == null) {
                // The resolved price is used as both buyPrice and sellPrice.
                val sellPrice = ItemPriceCalculator.resolvePrice(selfServiceOrderItem)
                productTable = SdkProduct(selfServiceOrderItem.productUid).apply {
                    buyPrice = sellPrice
                    this.sellPrice = sellPrice
                    name = selfServiceOrderItem.productName
                    barcode = selfServiceOrderItem.barcode
                }
            }
            // The returned total counts every item's quantity, whether or not the product was
            // found locally.
            productNumber = productNumber.add(selfServiceOrderItem.productQuantity)

            val product = Product(productTable, selfServiceOrderItem.productQuantity)
                .apply {
                    uid = selfServiceOrderItem.id
                    remarks = selfServiceOrderItem.comment
                    // subTotal is the item discountPrice times quantity, so 4.50 × 2 gives 9.00,
                    // while amount is the item's totalAmount, or zero when that is missing.
                    subTotal = (selfServiceOrderItem.discountPrice ?: BigDecimal.ZERO).multiply(selfServiceOrderItem.productQuantity)
                    amount = selfServiceOrderItem.totalAmount ?: BigDecimal.ZERO
                }

            // With searchItemAttrs set, options are read from the local item attribute table by
            // item id. Otherwise they come from the item's own list, and an empty list leaves the
            // tags as they are. In both cases the attribute value fills both the original and the
            // current value.
            if (searchItemAttrs) {
                val productOrderItemAttributes = ProductOrderItemAttributeDao.getInstance()
                    .query("productOrderItemId=?", arrayOf(selfServiceOrderItem.id.toString()))
                    .map { productOrderItemAttribute ->
                        SdkProductAttribute().apply {
                            uid = productOrderItemAttribute.productAttributeUid
                            attributeGroup = productOrderItemAttribute.attributeGroup
                            attributeName = productOrderItemAttribute.attributeName
                            originalAttributeValue = productOrderItemAttribute.attributeValue
                            attributeValue = productOrderItemAttribute.attributeValue
                        }
                    }
                product.tags = ListUtil.toTags(productOrderItemAttributes)!!
            } else {
                // 构建商品选项：从 selfServiceOrderItem 中取
                if (!selfServiceOrderItem.productOrderItemAttributes.isNullOrEmpty()) {
                    val productAttributes = selfServiceOrderItem.productOrderItemAttributes.map { productOrderItemAttribute ->
                        SdkProductAttribute().apply {
                            uid = productOrderItemAttribute.productAttributeUid
                            attributeGroup = productOrderItemAttribute.attributeGroup
                            attributeName = productOrderItemAttribute.attributeName
                            originalAttributeValue = productOrderItemAttribute.attributeValue
                            attributeValue = productOrderItemAttribute.attributeValue
                        }
                    }
                    product.tags = ListUtil.toTags(productAttributes)!!
                }
            }

            // 从 selfServiceOrderItem 中取出套餐
            val selfServiceOrderItemComboGroup = TakeOutOrderHelper.getFirstComboGroup(selfServiceOrderItem.itemComboGroups)
            // 根据获得的组合分组构成套餐返回
            val ticketItemPackage = TakeOutOrderHelper.buildTicketItemPackage(selfServiceOrderItemComboGroup)
            // Combo fields are set only when both the first combo group and its ticket package
            // exist. The package uid is the group's promotion rule uid written as a string.
            if (selfServiceOrderItemComboGroup != null && ticketItemPackage != null) {
                product.apply {
                    promotionUid = selfServiceOrderItemComboGroup.promotionRuleUid
                    groupUid = selfServiceOrderItemComboGroup.promotionComboGroupUid
                    groupBatchUId = TakeOutOrderHelper.parseLongOrZero(selfServiceOrderItemComboGroup.batchUid)
                    this.ticketItemPackage = ticketItemPackage
                    this.ticketItemPackage.uid = selfServiceOrderItemComboGroup.promotionRuleUid.toString()
                }
            }


            // discountTypes holds a JSON list of SdkDiscountDetail. The details are set on the
            // product before applyDiscountDetails runs on it.
            if (!TextUtils.isEmpty(selfServiceOrderItem.discountTypes)) {
                val discountDetails = JsonUtil.getGson().fromJson<List<SdkDiscountDetail>>(selfServiceOrderItem.discountTypes, object : TypeToken<List<SdkDiscountDetail>>() {}.type)
                product.discountDetails = discountDetails
                ItemAmountUtil.applyDiscountDetails(product)
                // 对套餐类型的折扣商品赋值
                if (product.ticketItemPackage == null && selfServiceOrderItem.packageNo != 0L) {
                    product.apply {
                        promotionUid = selfServiceOrderItem.packageUid
                        groupUid = selfServiceOrderItem.packageGroupUid
                        groupBatchUId = selfServiceOrderItem.packageNo
                        this.ticketItemPackage = TicketItemPackage.createTicketItemPackage(selfServiceOrderItem.packageUid,
                            selfServiceOrderItem.packageGroupUid,
                            selfServiceOrderItem.packageCount)
                        this.ticketItemPackage.uid = selfServiceOrderItem.packageUid.toString()
                    }
                    // Only when pay infos exist is this package checked against local combo
                    // groups. A PROMOTION_COMBO detail whose rule has a group keeps the package,
                    // taking that group's rule uid and comboName. In every other case the package,
                    // group uid and batch uid are cleared, while promotionUid stays set.
                    if (ListUtils.hasItems(selfServiceOrderPayInfos)) {
                        // 从折扣里面找到促销规则的 uid
                        val discountDetail = product.discountDetails.firstOrNull { "PROMOTION_COMBO" == it.discountType }
                        if (discountDetail != null) {
                            val list = PromotionComboGroupDao.getInstance()
                                .query("promotionRuleUid=?", arrayOf(discountDetail.discountRuleUid.toString()))
                            // 查询促销套餐分组
                            if (list.isNotEmpty()) {
                                product.ticketItemPackage.groupPromotionRuleUid = discountDetail.discountRuleUid
                                product.ticketItemPackage.name = list[0]!!.comboName
                            } else {
                                product.apply {
                                    this.ticketItemPackage = null
                                    groupUid = 0L
                                    groupBatchUId = 0L
                                }
                            }
                        } else {
                            // 没有套餐促销，清除套餐信息
                            product.apply {
                                this.ticketItemPackage = null
                                groupUid = 0L
                                groupBatchUId = 0L
                            }
                        }
                    }
                }
            }

            // The extData JSON supplies hotpot fields to both the product and its sdkProduct, and
            // its serveLaterQuantity drives the flag below.
            if (StringUtil.isNotEmpty(selfServiceOrderItem.extData)) {
                val extData = JsonUtil.getGson().fromJson<SelfserviceExtData>(selfServiceOrderItem.extData, object : TypeToken<SelfserviceExtData>() {}.type)
                product.apply {
                    this.isHotpotBase = extData.isHotpotBaseProduct
                    this.hotpotType = extData.hotpotType
                    this.serveLaterQuantity = extData.serveLaterQuantity
                    sdkProduct.isHotpotBase = extData.isHotpotBaseProduct
                    sdkProduct.hotpotType = extData.hotpotType
                }
                // flag 5 is set only when serveLaterQuantity is above zero.
                if (product.serveLaterQuantity != null && product.serveLaterQuantity > BigDecimal.ZERO) {
                    product.flag = 5
                }
            }
            // 折后售价取自助单明细的折后价
            product.discountedSellPrice = selfServiceOrderItem.discountPrice

            // 没有挂单明细 uid 时生成一个
            if (FeatureSwitch.isEnabled() && product.hangItemUid == 0L) {
                // A uid is generated only while the feature switch is on, so with the switch off
                // hangItemUid can stay 0.
                product.hangItemUid = MoneyUtil.generateUid()
            }

            products.add(product)
        }
        return Pair(productNumber, products)
    }

}
