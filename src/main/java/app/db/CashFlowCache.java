package app.db;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The store's income and expense entries of the current shift, summed by source (1: cash), for
 * the handover slip. (No code here records entries yet: the sums are empty.)
 */
public class CashFlowCache {
    private static final CashFlowCache instance = new CashFlowCache();

    private final Map<Integer, CashFlowAmount> bySource = new HashMap<>();

    public static CashFlowCache getInstance() {
        return instance;
    }

    public synchronized CashFlowAmount getAmountBySource(int source) {
        return bySource.get(source);
    }

    public synchronized CashFlowAmount getTotalAmount() {
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        for (CashFlowAmount sum : bySource.values()) {
            amount = amount.add(sum.getAmount());
            count += sum.getCount();
        }
        return new CashFlowAmount(amount, count);
    }

    public static class CashFlowAmount {
        private final BigDecimal amount;
        private final int count;

        public CashFlowAmount(BigDecimal amount, int count) {
            this.amount = amount;
            this.count = count;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public int getCount() {
            return count;
        }
    }
}
