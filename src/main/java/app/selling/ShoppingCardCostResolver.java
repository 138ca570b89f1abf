/*
 * Builds one ShoppingCardCost for each card that the discount result draws a positive amount from.
 * Each cost copies the card's uid, rule, basis and validity dates, and works out the balance left
 * after the spend. The list keeps the cards in the order the result gives them, and it is wrapped
 * in a ShoppingCardCosts.
 */
package app.selling;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.vo.ShoppingCardCost;

/** The cost on each shopping card the discount result spends (cards spending nothing are left out). */
final class ShoppingCardCostResolver {

    private ShoppingCardCostResolver() {
    }

    static ShoppingCardCosts resolve(DiscountResult result) {
        List<ShoppingCardCost> costs = new ArrayList<>();
        // A null result or a null card list gives an empty ShoppingCardCosts, never null.
        if (result != null && result.getShoppingCardUseMoney() != null) {
            for (ShoppingCard card : result.getShoppingCardUseMoney()) {
                BigDecimal used = card.getRealUseAmount();
                // A null, zero or negative amount skips the card, so only cards that actually pay
                // are listed.
                if (used == null || used.signum() <= 0) {
                    continue;
                }
                ShoppingCardCost cost = new ShoppingCardCost();
                cost.setUid(card.getUid());
                cost.setAmount(used);
                cost.setBalance(card.getBalance());
                // The balance after use is the balance minus the amount used, for example 50 - 20
                // = 30. An unknown balance stays null instead of throwing.
                cost.setAfterUsedBalance(card.getBalance() == null ? null : card.getBalance().subtract(used));
                cost.setShoppingCardRuleUid(card.getShoppingCardRuleUid());
                cost.setShoppingCardBasiss(card.getShoppingCardBasiss());
                cost.setStartUseDateTime(card.getStartUseDateTime());
                cost.setExpireDateTime(card.getExpireDateTime());
                costs.add(cost);
            }
        }
        return new ShoppingCardCosts(costs);
    }
}
