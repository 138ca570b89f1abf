/*
 * Values are set only through the constructors and read through getters, since there are no
 * setters. The three-argument constructor passes amountNullShowType 0, so only callers using the
 * four-argument form with 1 get the dash.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One row of a handover slip section: its name, amount and count; amountNullShowType 1 prints a
 * missing amount as "-".
 */
public class HandOverStatistics implements Serializable {
    private String itemName;
    private BigDecimal amount;
    /**
     * Boxed Integer rather than int, so a row can carry no count at all (null).
     */
    private Integer count;
    private int amountNullShowType;

    /**
     * Leaves itemName, amount and count null and amountNullShowType 0.
     */
    public HandOverStatistics() {
    }

    public HandOverStatistics(String itemName, BigDecimal amount, Integer count) {
        this(itemName, amount, count, 0);
    }

    public HandOverStatistics(String itemName, BigDecimal amount, Integer count, int amountNullShowType) {
        this.itemName = itemName;
        this.amount = amount;
        this.count = count;
        this.amountNullShowType = amountNullShowType;
    }

    public String getItemName() {
        return itemName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getCount() {
        return count;
    }

    public int getAmountNullShowType() {
        return amountNullShowType;
    }
}
