/*
 * Turns kitchen product items into QR-code entries, each holding a JSON payload, the queue number
 * name and a product summary. buildCodes makes one pass that validates each item and files it
 * either under its order (ORDER scope) or under an order/item key with a running quantity (ITEM
 * scope). It then maps the groups, in first-seen order, to entries. Rejected items are reported
 * through the onInvalid callback instead of failing the whole call.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.JsonUtil
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * 将厨打商品转换为二维码内容。ORDER 按订单分组；ITEM 按订单和明细分组并累加数量。
 */
internal object KitchenCodeBuilder {
    enum class OrderScope {
        ITEM,
        ORDER,
    }

    data class CodeEntry(
        val payload: String,
        val numberName: String,
        val productSummary: String,
    )

    private data class ScanCode(
        @SerializedName("uid") val uid: Long,
        @SerializedName("itemUid") val itemUid: Long? = null,
        @SerializedName("quantity") val quantity: Int? = null,
    )

    /**
     * Collects the items for one order/item key. Once overflow is set, later quantities are no
     * longer added, and the whole group is dropped at output.
     */
    private class GroupAccumulator {
        val items = mutableListOf<KitchenProductItem>()
        var totalQuantity: Long = 0
        var overflow: Boolean = false
    }

    /**
     * @param onInvalid 商品被跳过时回调，附带跳过原因。
     */
    fun buildCodes(
        items: List<KitchenProductItem>,
        scope: OrderScope,
        onInvalid: ((KitchenProductItem, String) -> Unit),
    ): List<CodeEntry> {
        val ordered = LinkedHashMap<Long, MutableList<KitchenProductItem>>()
        val grouped = LinkedHashMap<Pair<Long, Long>, GroupAccumulator>()
        items.forEach { item ->
            val orderUid = item.orderUniqueUid.takeIf { it > 0 } ?: item.orderUid
            // orderUniqueUid is used when it is positive, otherwise orderUid. For example, 0 and
            // 42 give 42, while 0 and 0 reject the item.
            if (orderUid <= 0L) {
                onInvalid(item, "invalid order uid")
                return@forEach
            }
            if (scope == OrderScope.ORDER) {
                ordered.getOrPut(orderUid) { mutableListOf() }.add(item)
                return@forEach
            }
            // The item key falls back from sortSourceUid to uid, and each is taken only when it is
            // positive.
            val uid = item.sortSourceUid.takeIf { it > 0 } ?: item.uid.takeIf { it > 0 } ?: run {
                onInvalid(item, "invalid item uid")
                return@forEach
            }
            val quantity = item.qty.parseQuantity()
            if (quantity == null) {
                onInvalid(item, "quantity must be a positive Int")
                return@forEach
            }
            val key = orderUid to uid
            val group = grouped.getOrPut(key) { GroupAccumulator() }
            group.items.add(item)
            if (!group.overflow) {
                // The sum is kept as a Long, so two quantities of 2,000,000,000 total
                // 4,000,000,000 and set overflow instead of wrapping.
                group.totalQuantity += quantity
                group.overflow = group.totalQuantity > Int.MAX_VALUE
            }
        }

        return if (scope == OrderScope.ORDER) {
            // ORDER payloads carry only the order uid and skip quantity validation. The summary
            // lists each item with its raw qty, or empty text when qty is null.
            ordered.map { (orderUid, items) ->
                CodeEntry(
                    payload = JsonUtil.toJson(ScanCode(uid = orderUid)),
                    numberName = items.first().numberName,
                    productSummary = items.joinToString(", ") { it.itemSummary(it.qty?.toPlainString().orEmpty()) },
                )
            }
        } else {
            grouped.mapNotNull { (key, group) ->
                if (group.overflow) {
                    group.items.forEach { onInvalid(it, "aggregated quantity exceeds Int.MAX_VALUE") }
                    return@mapNotNull null
                }
                val item = group.items.first()
                CodeEntry(
                    payload = JsonUtil.toJson(
                        ScanCode(
                            uid = key.first,
                            itemUid = key.second,
                            quantity = group.totalQuantity.toInt(),
                        )
                    ),
                    numberName = item.numberName,
                    productSummary = item.itemSummary(group.totalQuantity.toString()),
                )
            }
        }
    }

    private fun KitchenProductItem.itemSummary(quantityText: String): String =
        "${this.name.orEmpty()} x $quantityText"

    /**
     * Accepts only positive whole values within Int range. For example, 3.00 gives 3, while 2.5,
     * 0, negatives or null give null.
     */
    private fun BigDecimal?.parseQuantity(): Int? =
        if (this != null && signum() > 0) {
            try {
                intValueExact()
            } catch (e: ArithmeticException) {
                null
            }
        } else null
}
