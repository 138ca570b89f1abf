/*
 * Formats quantities for display, optionally followed by an auxiliary quantity in brackets, and
 * decides whether a line needs auxiliary input.
 */
package cn.valririo.www.util

import java.math.BigDecimal

object AuxiliaryQuantityUtil {

    @JvmStatic
    fun formatAuxiliary(auxiliaryQuantity: BigDecimal?, auxiliaryUnitName: String?): String {
        // A null, zero or negative auxiliary quantity gives an empty string, so
        // formatQtyWithAuxiliary then shows the main quantity alone.
        if (auxiliaryQuantity == null || auxiliaryQuantity.signum() <= 0) return ""
        // A null unit name adds nothing, leaving only the bracketed number.
        return "(${formatQuantity(auxiliaryQuantity)}${auxiliaryUnitName.orEmpty()})"
    }

    @JvmStatic
    @JvmOverloads
    fun formatQtyWithAuxiliary(
        qty: BigDecimal,
        auxiliaryQuantity: BigDecimal?,
        auxiliaryUnitName: String?,
        withPrefixX: Boolean = false
    ): String {
        // The optional "x", the main quantity and the auxiliary suffix are joined with no
        // separators.
        return "${if (withPrefixX) "x" else ""}${formatQuantity(qty)}${formatAuxiliary(auxiliaryQuantity, auxiliaryUnitName)}"
    }

    @JvmStatic
    fun formatQuantity(quantity: BigDecimal?): String =
        NumUtil.subZeroAndDot(NumUtil.dcm2PlainString(quantity))

    @JvmStatic
    fun hasAuxiliaryUnit(auxiliaryProductUnitUid: Long?): Boolean =
        auxiliaryProductUnitUid != null && auxiliaryProductUnitUid != 0L

    @JvmStatic
    fun needsAuxiliaryInput(hasTagNeedInput: Boolean, auxiliaryProductUnitUid: Long?): Boolean =
        hasTagNeedInput || hasAuxiliaryUnit(auxiliaryProductUnitUid)
}
