/*
 * Splits an amount across shopping cards in list order, taking from each card as much as is still
 * needed, and returns the total used along with a clone of each used card that holds its share.
 */
package app.promotion;

import cn.valririo.www.mo.ShoppingCardResult;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物卡抵扣计算工具。
 */
public final class ShoppingCardCalculator {

    /**
     * 按顺序扣减卡余额，得到每张购物卡实际抵扣的金额。
     *
     * @param cards  可用的购物卡列表。
     * @param amount 需要抵扣的总金额。
     * @return 抵扣总额及实际生效的购物卡列表。
     */
    public static ShoppingCardResult calculate(List<ShoppingCardCost> cards, BigDecimal amount) {
        return allocate(cards, amount, false);
    }

    private static ShoppingCardResult allocate(List<ShoppingCardCost> cards, BigDecimal amount, boolean limitChange) {
        List<ShoppingCardCost> shoppingCards = new ArrayList<>();
        BigDecimal usedAmount = BigDecimal.ZERO;
        // Null cards, a null amount or a non-positive amount give zero used and an empty list.
        if (cards == null || amount == null || amount.signum() <= 0) {
            return new ShoppingCardResult(usedAmount, shoppingCards);
        }

        BigDecimal remaining = amount;
        for (ShoppingCardCost card : cards) {
            if (remaining.signum() <= 0) {
                break;
            }
            // Null cards and cards with a null, zero or negative balance are skipped.
            if (card == null || card.getAmount() == null || card.getAmount().signum() <= 0) {
                continue;
            }
            // Each card gives the smaller of its balance and what remains: cards of 30 and 50
            // against 60 give 30 and then 30. Truncation to two decimals happens only when
            // limitChange is true, which calculate never passes.
            BigDecimal usage = card.getAmount().min(remaining);            if (limitChange) {                usage = usage.setScale(2, RoundingMode.DOWN);            }
            if (usage.signum() <= 0) {
                continue;
            }

            // Results hold clones carrying the used amount rather than the caller's card objects,
            // and a card that cannot be cloned aborts the whole allocation.
            ShoppingCardCost clone;
            try {
                clone = (ShoppingCardCost) card.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException("ShoppingCardCost must support copying", e);
            }
            clone.setAmount(usage);
            shoppingCards.add(clone);
            usedAmount = usedAmount.add(usage);
            remaining = remaining.subtract(usage);
        }
        return new ShoppingCardResult(usedAmount, shoppingCards);
    }

}
