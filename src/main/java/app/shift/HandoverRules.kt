package app.shift

import cn.valririo.www.vo.HandoverData
import java.math.BigDecimal

/**
 * The handover slip's display rules: which sections the store has set up (they replace the
 * template's section of the same type and name) and when rows that are zero are left out.
 */
object HandoverRules {

    /** The store's own handover sections (none until the store sets some up). */
    @JvmField
    var storeSections: List<HandoverData> = emptyList()

    class HandoverRuleSet(private val sections: List<HandoverData>) {
        fun findData(bigType: Int, name: String?): HandoverData? =
            sections.firstOrNull { it.bigType == bigType && it.name == name }
    }

    @JvmStatic
    fun getRuleSet(): HandoverRuleSet = HandoverRuleSet(storeSections)

    /** Neither an amount nor a count (null counts as zero). */
    @JvmStatic
    fun isZeroValue(amount: BigDecimal?, count: Int?): Boolean =
        (amount == null || amount.signum() == 0) && (count == null || count == 0)

    object HandoverRuleUtil {
        /** Zero rows are hidden when the section, or the given row of it, says so. */
        @JvmStatic
        fun isHideZero(data: HandoverData, item: HandoverData.SubItem?): Boolean =
            data.hideZero || (item != null && item.hideZero)
    }
}
