/*
 * Pairs an amount with a point value as one transfer rule. Both are BigDecimal and null until set,
 * and nothing here converts one into the other.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TravelerPointTransferRuleParam implements Serializable {
    private BigDecimal amount;
    private BigDecimal point;

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }
}
