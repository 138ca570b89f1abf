/*
 * Accepts a non-null amount with at most two decimal places, from zero up to base and, when given,
 * limit.
 */
package app.payment2

import java.math.BigDecimal

object AmountChecker {

    fun isValidAmount(amount: BigDecimal?, base: BigDecimal, limit: BigDecimal?): Boolean {
        return amount != null &&
            amount.scale() <= 2 &&
            amount.compareTo(BigDecimal.ZERO) >= 0 &&
            amount.compareTo(base) <= 0 &&
            (limit == null || amount.compareTo(limit) <= 0)
    }
}
