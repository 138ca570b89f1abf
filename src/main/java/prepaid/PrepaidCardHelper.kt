/*
 * Prepares prepaid cards for one customer. Each card is copied with ObjectCopyUtils.deepCopy,
 * bound to its rule from SdkPrepaidCardRuleDao, reset for a fresh selection and de-duplicated. The
 * result is then filtered to the cards that PrepaidCardUtil.checkCardStatus rates as usable.
 * getInvalidReasonResId maps the same status codes to a string resource that explains why a card
 * cannot be used.
 */
package prepaid

import app.db.SdkPrepaidCardRuleDao
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.PrepaidCard
import cn.valririo.www.util.ObjectCopyUtils
import cn.valririo.www.util.PrepaidCardUtil
import java.math.BigDecimal
import java.util.Date

/**
 * 预付卡规则绑定、筛选与校验
 */
object PrepaidCardHelper {

    /**
     * Looks up the rule by the card's ruleUid and attaches the first match; when none is found,
     * the card's current rule is left as it was.
     */
    fun bindRule(card: PrepaidCard) {
        val rules = SdkPrepaidCardRuleDao.getInstance().queryList("uid=?", arrayOf(card.ruleUid.toString()))
        if (!rules.isNullOrEmpty()) {
            card.sdkPrepaidCardRule = rules[0]
        }
    }

    /**
     * Checks the copies returned by cloneCardsForCustomer and drops any copy without a bound rule.
     * One Date is shared, so every card is judged at the same instant.
     */
    fun filterUsableCards(cards: List<PrepaidCard?>?, customerUid: Long): List<PrepaidCard> {
        val now = Date()
        val result = mutableListOf<PrepaidCard>()
        cloneCardsForCustomer(cards, customerUid).forEach { card ->
            // 状态 0 表示卡可用
            if (card.sdkPrepaidCardRule != null &&
                PrepaidCardUtil.checkCardStatus(card, now) == 0
            ) {
                result.add(card)
            }
        }
        return result
    }

    /**
     * Skips null entries and cards that belong to a different customer; a customerUid of 0 counts
     * as unowned, so such a card is taken. A null copy is dropped. Each kept copy gets this
     * customer, is deselected, has thisTimeUse set to zero and canUseAmount set to its full
     * balance.
     */
    fun cloneCardsForCustomer(cards: List<PrepaidCard?>?, customerUid: Long): List<PrepaidCard> {
        val sourceList = cards.orEmpty().filterNotNull()
        val clonedList = sourceList.mapNotNull { source ->
            if (source.customerUid != 0L && source.customerUid != customerUid) {
                return@mapNotNull null
            }
            val clone = ObjectCopyUtils.deepCopy(source) ?: return@mapNotNull null
            bindRule(clone)
            clone.customerUid = customerUid
            clone.setSelect(false)
            clone.thisTimeUse = BigDecimal.ZERO
            clone.canUseAmount = clone.balance
            clone
        }
        // 按 uid（为 0 时按卡号）去重，保留首次出现的卡
        val uniqueMap = linkedMapOf<String, PrepaidCard>()
        clonedList.forEach { card ->
            val key = if (card.uid != 0L) card.uid.toString() else card.cardNumber
            if (!uniqueMap.containsKey(key)) {
                uniqueMap[key] = card
            }
        }
        return uniqueMap.values.toList()
    }

    /**
     * Binds the rule on the passed card itself. Returns 0 when the card is usable and a specific
     * message for status codes 1 to 5; a missing rule or any other code maps to the invalid-rule
     * message.
     */
    fun getInvalidReasonResId(card: PrepaidCard): Int {
        bindRule(card)
        if (card.sdkPrepaidCardRule == null) {
            return R.string.customer_prepaid_invalid_rule
        }
        return when (PrepaidCardUtil.checkCardStatus(card, Date())) {
            0 -> 0
            1 -> R.string.prepare_card_disabled
            2 -> R.string.the_card_is_not_activated
            3 -> R.string.lack_of_balance
            4 -> R.string.customer_prepaid_not_started
            5 -> R.string.prepaid_card_expired
            else -> R.string.customer_prepaid_invalid_rule
        }
    }
}
