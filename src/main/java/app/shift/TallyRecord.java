/*
 * Holds one tally row, made of a type code, a quantity and an amount, with setters only. Type and
 * quantity are primitives that default to 0, while the amount stays null until set.
 */
package app.shift;

import java.math.BigDecimal;

public class TallyRecord {

    public void setType(int type) {
        this.type = type;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    private int type;              // 统计类型
    private int quantity;          // 数量
    private BigDecimal amount;     // 金额
}
