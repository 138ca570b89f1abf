package promotion

import cn.valririo.www.mo.PrepaidCard
import java.math.BigDecimal

/**
 * What a prepaid card's rule lets the card pay of a sale. The rules this commit stores
 * (prepaidcardrule) carry no product scope and no deduction cap, so a card's rule applies to the
 * whole amount the card may cover (canUseAmount), up to its balance.
 */
object PrepaidCardRuleUtil {

    /** The part of the card's canUseAmount its rule applies to (the other selected cards are already taken off it). */
    fun getApplicableAmount(otherCards: List<PrepaidCard>, card: PrepaidCard): BigDecimal =
        card.canUseAmount?.max(BigDecimal.ZERO) ?: BigDecimal.ZERO

    /** The most the card may pay now: its applicable amount, never more than its balance. */
    fun getMaxDeductAmount(otherCards: List<PrepaidCard>, card: PrepaidCard): BigDecimal =
        getApplicableAmount(otherCards, card).min(card.balance ?: BigDecimal.ZERO)
}
