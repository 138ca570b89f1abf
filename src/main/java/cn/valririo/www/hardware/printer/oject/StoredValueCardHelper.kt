/*
 * Builds the remaining-balance text for the stored-value cards used on a ticket, from either a
 * `Ticket` or a `ClientPrintTicket`. Both entry points check the refund and reversed flags, map
 * their card records into the private `Card` shape and pass them to the shared `formatCards`. That
 * method groups the records by card uid and returns an empty string for the whole ticket as soon
 * as any record or group fails a check.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hostclient.objects.clientPrint.ClientPrintTicket
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.MoneyUtil
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

/**
 * 储值卡余额打印文本。
 *
 * 规则：
 * 1. 仅当 reversed=0 且 refund 为 0 或 2 时生成。
 * 2. 同一卡必须有唯一名称；名称不唯一、余额不一致、余额缺失或结果为负时返回 ""。
 */
object StoredValueCardHelper {

    @JvmStatic
    fun buildCardText(ticket: Ticket?): String {
        // Returns "" when either the ticket or its `sdkTicket` is null.
        val sdk = ticket?.sdkTicket ?: return ""
        if (!isRefundable(sdk.refund, sdk.reversed)) return ""

        return formatCards(
            ticketUid = sdk.uid,
            cards = ticket.shoppingCardCostList?.map { card ->
                card?.let {
                    Card(
                        uid = it.uid,
                        ticketUid = it.ticketUid,
                        name = it.name,
                        amount = it.amount,
                        beforeBalance = it.balance,
                        afterBalance = it.afterUsedBalance,
                    )
                }
            },
        )
    }

    private fun formatCards(ticketUid: Long, cards: List<Card?>?): String {
        if (cards.isNullOrEmpty()) return ""

        // Uses a linked map so that cards are printed in the order their uid first appears.
        val groups = linkedMapOf<Long, MutableList<Card>>()
        for (card in cards) {
            if (card == null || card.amount == null || card.amount.signum() < 0) return ""
            // Zero-amount records are skipped before the uid and name checks, so an invalid
            // zero-cost record does not cancel the text.
            if (card.amount.signum() == 0) continue
            if (card.uid <= 0 || card.name.isNullOrBlank()) return ""
            // A ticket uid of 0 on a card is accepted as unset; any other value must match the
            // ticket.
            if (card.ticketUid != 0L && card.ticketUid != ticketUid) return ""
            groups.getOrPut(card.uid) { mutableListOf() }.add(card)
        }

        // Each `return ""` inside these inline lambdas exits `formatCards` itself, not just the
        // lambda.
        return groups.values.mapNotNull { sameCardCosts ->
            val name = sameCardCosts.first().name?.trim().orEmpty()
            if (sameCardCosts.any { it.name?.trim() != name }) return ""

            val afterBalances = sameCardCosts.mapNotNull { it.afterBalance }
            val afterBalance = when {
                afterBalances.isNotEmpty() -> {
                    val first = afterBalances.first()
                    // Balances are compared with `compareTo`, so values such as 10.0 and 10.00
                    // count as equal.
                    if (afterBalances.any { it.compareTo(first) != 0 }) return ""
                    first
                }
                else -> {
                    // When no after-use balance exists, the balance is derived: a before-balance
                    // of 100 with costs of 30 and 20 gives 50, printed as 【name】 followed by the
                    // formatted 50 and 元.
                    val beforeBalance = sameCardCosts.first().beforeBalance ?: return ""
                    // A null before-balance on any later record compares as not equal and also
                    // yields "".
                    if (sameCardCosts.any { it.beforeBalance?.compareTo(beforeBalance) != 0 }) {
                        return ""
                    }
                    val totalAmount = sameCardCosts.fold(BigDecimal.ZERO) { total, cost ->
                        total.add(cost.amount!!)
                    }
                    beforeBalance.subtract(totalAmount)
                }
            }
            if (afterBalance.signum() < 0) return ""
            "【$name】${MoneyUtil.formatMoney(afterBalance)}元"
        }.joinToString("；")
    }

    fun buildCardTextFromPrint(ticket: ClientPrintTicket?): String {
        if (ticket == null || !isRefundable(ticket.refund, ticket.reversed)) return ""

        return formatCards(
            ticketUid = ticket.uId,
            cards = ticket.shoppingCardCostList?.map { card ->
                card?.let {
                    Card(
                        uid = it.uid,
                        ticketUid = it.ticketUId,
                        name = it.name,
                        amount = it.amount,
                        beforeBalance = it.balance,
                        afterBalance = it.afterUsedBalance,
                    )
                }
            },
        )
    }

    /**
     * For example, refund 2 with reversed 0 passes, while refund 1 or reversed 1 fails.
     */
    private fun isRefundable(refund: Int, reversed: Int): Boolean {
        return reversed == 0 && (refund == 0 || refund == 2)
    }

    private data class Card(
        val uid: Long,
        val ticketUid: Long,
        val name: String?,
        val amount: BigDecimal?,
        val beforeBalance: BigDecimal?,
        val afterBalance: BigDecimal?,
    )
}
