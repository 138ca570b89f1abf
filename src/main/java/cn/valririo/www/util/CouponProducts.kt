package cn.valririo.www.util

import cn.valririo.www.mo.Product
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponProduct
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponProductAttribute
import cn.valririo.www.mo.couponPaySwitch.PromotionComboGroupInfo
import java.math.BigDecimal

/*
 * Cart lines as the group-buy coupon server reads them, and small number helpers of that code.
 */

/** True for null or 0. */
fun isNullOrZero(value: Long?): Boolean = value == null || value == 0L

/** The value without trailing zeros (12.500 gives 12.5); null and any zero give 0 (never "0E-8"). */
fun BigDecimal?.safeStripTrailingZeros(): BigDecimal {
    if (this == null || this.signum() == 0) return BigDecimal.ZERO
    val v = this.stripTrailingZeros()
    return if (v.scale() < 0) v.setScale(0) else v
}

/** The template with uniform line ends (see ItemAmountUtil.normalizeTemplate); null gives "". */
fun String?.normalizeTemplate(): String = ItemAmountUtil.normalizeTemplate(this) ?: ""

/**
 * The combo group a cart line belongs to, or null for a line outside any combo group: the group
 * uid, the batch (one per time the combo was added), the combo quantity, name and price.
 */
fun toPromotionComboGroupInfo(product: Product): PromotionComboGroupInfo? {
    val pkg = product.getTicketItemPackage() ?: return null
    if (pkg.promotionComboGroupUId == 0L) return null
    return PromotionComboGroupInfo(
        pkg.promotionComboGroupUId,
        pkg.uid,
        pkg.qty ?: BigDecimal.ONE,
        pkg.name,
        pkg.comboPrice
    )
}

/**
 * A cart line as a product of a coupon pre-calculation: an empty barcode is sent as "0", the
 * amount without trailing zeros (amounts under half a cent as 0), and the attributes with their
 * unit and line prices.
 */
fun toPrepareCouponProduct(product: Product): PrepareCouponProduct {
    val sdkProduct = product.getSdkProduct()
    val item = PrepareCouponProduct()
    item.productUid = sdkProduct.uid
    item.barcode = if (!sdkProduct.barcode.isNullOrEmpty()) sdkProduct.barcode else "0"
    item.productName = sdkProduct.name
    item.categoryName = sdkProduct.sdkCategory?.name ?: ""
    item.quantity = product.getQty()
    item.sellPrice = sdkProduct.sellPrice
    val amount = product.getAmount()
    item.amount = if (amount == null || amount.abs() < NumUtil.ZERO_THRESHOLD) BigDecimal.ZERO else amount.safeStripTrailingZeros()
    val pkg = product.getTicketItemPackage()
    if (pkg != null && pkg.promotionComboGroupUId != 0L) {
        item.promotionComboGroupUId = pkg.promotionComboGroupUId.toString()
        item.promotionComboGroupBatchUid = pkg.uid
    }
    val tags = product.getTags()
    if (tags != null) {
        val attributes = ArrayList<PrepareCouponProductAttribute>(tags.size)
        for (tag in tags) {
            val unit = MoneyUtil.parse(tag.attributeValue)
            attributes.add(
                PrepareCouponProductAttribute(
                    tag.uid,
                    tag.attributeGroup,
                    tag.attributeName,
                    tag.packageUid,
                    MoneyUtil.parse(tag.originalAttributeValue),
                    unit,
                    unit.multiply(product.getQty() ?: BigDecimal.ONE)
                )
            )
        }
        item.attributes = attributes
    }
    return item
}
