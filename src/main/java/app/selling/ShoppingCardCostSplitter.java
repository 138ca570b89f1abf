package app.selling;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.ShoppingCardCost;

/**
 * Fits the card costs into what the shopping-card payment pays: cards are spent in order until
 * the amount is used up; a card past it is cut to the rest, later cards are dropped. Example:
 * costs 20 and 15 for a payment of 30 become 20 and 10.
 */
final class ShoppingCardCostSplitter {

    private ShoppingCardCostSplitter() {
    }

    static ShoppingCardCosts split(List<ShoppingCardCost> costs, BigDecimal amount) {
        List<ShoppingCardCost> result = new ArrayList<>();
        BigDecimal left = amount;
        for (ShoppingCardCost cost : costs) {
            if (left.signum() <= 0) {
                break;
            }
            if (cost.getAmount().compareTo(left) > 0) {
                cost.setAmount(left);
            }
            left = left.subtract(cost.getAmount());
            result.add(cost);
        }
        return new ShoppingCardCosts(result);
    }
}
