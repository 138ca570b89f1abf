/*
 * Works out how much a prepaid card can pay toward a payment when other cards are already
 * selected. selectDeductibleCards collects the other selected cards with a positive amount this
 * time, once each. calculateDeductible subtracts their amounts and caps the result by the card's
 * balance and an optional product limit. isSameCard decides identity by reference, then uid, then
 * card number.
 */
package cn.valririo.www.util;

import cn.valririo.www.mo.PrepaidCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class PrepaidCardDeduction {

    /**
     * Example: payment 100, other cards using 30 and 20 leaves 50. A balance of 40 caps it to 40,
     * and a limit of 35 caps it to 35. If the other cards already use more than the payment, the
     * negative remainder becomes 0.
     */
    public static BigDecimal calculateDeductible(BigDecimal paymentAmount, PrepaidCard card,
                                                 List<PrepaidCard> usingCards, BigDecimal allCardLimitProductAmount) {
        if (paymentAmount == null || card == null || card.getBalance() == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal available = paymentAmount;
        for (PrepaidCard usingCard : selectDeductibleCards(usingCards, card)) {
            available = available.subtract(usingCard.getThisTimeUse());
        }
        available = available.min(card.getBalance());
        if (allCardLimitProductAmount != null) {
            available = available.min(allCardLimitProductAmount);
        }
        return available.max(BigDecimal.ZERO);
    }

    public static List<PrepaidCard> selectDeductibleCards(List<PrepaidCard> cards, PrepaidCard targetCard) {
        List<PrepaidCard> result = new ArrayList<>();
        if (cards == null) {
            return result;
        }

        for (PrepaidCard card : cards) {
            // The target card is skipped even if it is selected, so its own current amount is
            // never subtracted from what it may take.
            if (card == null || !card.isSelect() || card.getThisTimeUse() == null
                    || card.getThisTimeUse().signum() <= 0 || isSameCard(card, targetCard)) {
                continue;
            }

            // A card listed twice, by reference, uid or number, is kept once so its amount is
            // subtracted only once.
            boolean alreadyAdded = false;
            for (PrepaidCard added : result) {
                if (isSameCard(added, card)) {
                    alreadyAdded = true;
                    break;
                }
            }
            if (!alreadyAdded) {
                result.add(card);
            }
        }

        return result;
    }

    private static boolean isSameCard(PrepaidCard a, PrepaidCard b) {
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return true;
        }
        // Uids decide only when both are non-zero. If either is 0, the cards match only on an
        // equal, non-empty card number.
        if (a.getUid() != 0 && b.getUid() != 0) {
            return a.getUid() == b.getUid();
        }
        return a.getCardNumber() != null && !a.getCardNumber().isEmpty()
                && a.getCardNumber().equals(b.getCardNumber());
    }

    /** The other selected cards with a use this time (see selectDeductibleCards). */
    public static List<PrepaidCard> getSelectedCards(List<PrepaidCard> cards, PrepaidCard excluding) {
        return selectDeductibleCards(cards, excluding);
    }
}
