/*
 * Serializable row of a sub-type statistic: a name, a count, an amount and a flag marking a sum
 * row, each with a plain getter and setter.
 */
package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;
import java.math.BigDecimal;

public class SubTypeStaticsData implements Serializable {
    private String name;
    private Integer numbers;
    private BigDecimal amount;
    /**
     * Defaults to false, so a new row counts as an ordinary row until setSumRow(true) is called.
     */
    private boolean sumRow;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumbers() {
        return numbers;
    }

    public void setNumbers(Integer numbers) {
        this.numbers = numbers;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isSumRow() {
        return sumRow;
    }

    public void setSumRow(boolean sumRow) {
        this.sumRow = sumRow;
    }
}
