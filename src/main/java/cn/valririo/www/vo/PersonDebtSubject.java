/*
 * Read-only pair of a name and an amount in arrear. The amount is a BigDecimal, null when unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PersonDebtSubject implements Serializable {
    private String name;
    private BigDecimal amountInArrear;

    public String getName() {
        return name;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }
}
