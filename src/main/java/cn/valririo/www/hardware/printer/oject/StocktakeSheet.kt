/*
 * Collects the rows and the summary of a stocktake sheet as string maps. The keys are fixed, and
 * linkedMapOf keeps them in insertion order. Each addRow call appends a row and, when it counts,
 * updates the running item count and totals. buildSummary reads those running values, so it gives
 * complete totals only after all rows are added. Whether original stock and differences show is
 * decided once, from the cashier, when the sheet is built.
 */
package cn.valririo.www.hardware.printer.oject

import app.common.RamStatic
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCashier
import java.math.BigDecimal

internal class StocktakeSheet(
    private val templateName: String,
    private val cashier: SdkCashier,
    private val time: String
) {
    /**
     * Checked once at construction. When false, the original-stock and difference cells and totals
     * print as "".
     */
    private val canViewStock = cashier.hasAuth(1369619075620456481L)
    val rows = mutableListOf<Map<String, String>>()

    private var itemCount = 0
    private var totalOriginal = BigDecimal.ZERO
    private var totalTaking = BigDecimal.ZERO
    /**
     * hasCounted turns true once any counted row has a taking. allCounted starts true and turns
     * false for good on the first counted row without one.
     */
    private var hasCounted = false
    private var allCounted = true

    fun addRow(
        name: String?,
        barcode: String?,
        spec: String?,
        unit: String?,
        category: String?,
        stock: BigDecimal?,
        takingStock: BigDecimal?,
        tag: String? = null,
        withCategory: Boolean = true
    ) {
        // Rows added with withCategory = false are still printed but leave the item count and all
        // totals unchanged.
        if (withCategory) {
            itemCount++
            totalOriginal = totalOriginal.add(stock ?: BigDecimal.ZERO)
            // A null taking adds zero to the total, but it also clears allCounted below, so the
            // taking total is then left blank.
            totalTaking = totalTaking.add(takingStock ?: BigDecimal.ZERO)
            hasCounted = hasCounted || takingStock != null
            allCounted = allCounted && takingStock != null
        }

        // The sequence number is rows.size + 1 over all rows, including rows that are not counted,
        // so numbering starts at 1 with no gaps. A non-null tag is printed in place of the taking.
        rows.add(linkedMapOf(
            "\u5e8f\u53f7" to (rows.size + 1).toString(),
            "\u54c1\u9879" to name.orEmpty(),
            "\u6761\u7801" to barcode.orEmpty(),
            "\u89c4\u683c" to spec.orEmpty(),
            "\u5355\u4f4d" to unit.orEmpty(),
            "\u5206\u7c7b" to category.orEmpty(),
            "\u539f\u5e93\u5b58" to if (canViewStock) stock.formatQuantity() else "",
            "\u76d8\u70b9\u6570\u91cf" to (tag ?: takingStock.formatQuantity()),
            "\u5dee\u5f02\u6570\u91cf" to if (canViewStock && stock != null && takingStock != null) {
                // The difference is taking minus original stock, so an original of 10 and a taking
                // of 7 gives -3.
                takingStock.subtract(stock).formatQuantity()
            } else {
                ""
            },
            "\u552e\u4ef7\u5c0f\u8ba1" to "",
            "\u53e3\u5473" to ""
        ))
    }

    fun buildSummary(remark: String?): Map<String, String> {
        // Taking totals are only printed when every counted row has a taking
        return linkedMapOf(
            "\u7968\u636e\u540d\u79f0" to templateName,
            "\u81ea\u5b9a\u4e49\u6587\u5b57" to "",
            "\u5e97\u540d" to (RamStatic.sdkUser?.company ?: ""),
            "\u76d8\u70b9\u95e8\u5e97" to (RamStatic.sdkUser?.company ?: ""),
            "\u5de5\u53f7" to cashier.jobNumber.orEmpty(),
            "\u6536\u94f6\u5458" to cashier.name.orEmpty(),
            "\u76d8\u70b9\u65f6\u95f4" to time,
            "\u6253\u5370\u65f6\u95f4" to time,
            "\u603b\u6b3e\u6570" to itemCount.toString(),
            "\u539f\u5e93\u5b58\u5408\u8ba1" to if (canViewStock) totalOriginal.formatQuantity() else "",
            "\u76d8\u70b9\u6570\u91cf\u5408\u8ba1" to if (hasCounted && allCounted) totalTaking.formatQuantity() else "",
            "\u5dee\u5f02\u6570\u91cf\u5408\u8ba1" to if (canViewStock && hasCounted && allCounted) {
                // For example, original totals of 10 + 5 = 15 and taking totals of 7 + 6 = 13 give
                // a difference of -2. With no counted rows, hasCounted stays false and all three
                // totals beyond the count print blank.
                totalTaking.subtract(totalOriginal).formatQuantity()
            } else {
                ""
            },
            "\u552e\u4ef7\u5408\u8ba1" to "",
            "\u5907\u6ce8" to remark.orEmpty()
        )
    }
}

/** A quantity with at most 3 decimals, trailing zeros dropped; no quantity prints as "". */
private fun BigDecimal?.formatQuantity(): String = if (this == null) "" else MoneyUtil.formatQuantity(this)
