package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

/**
 * A combo group in the cart as sent to the coupon server: which group, which batch of it (one
 * batch per time the combo was added) and how many combos. A data class: callers compare groups
 * and copy them with a changed quantity.
 */
data class PromotionComboGroupInfo(
    val promotionComboGroupUId: Long,
    val promotionComboGroupBatchUid: String?,
    val promotionComboGroupQuantity: BigDecimal,
    val promotionComboGroupName: String? = null,
    val promotionComboGroupPrice: BigDecimal? = null
) : Serializable
