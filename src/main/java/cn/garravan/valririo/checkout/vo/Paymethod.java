package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * A pay method of the sale and the amount paid with it, for pay-method discounts and rounding.
 */
public class Paymethod implements java.io.Serializable {
    private Integer code;
    private String name;
    private BigDecimal amount;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
