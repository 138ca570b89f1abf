package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShoppingCardCost implements Serializable {
    private BigDecimal amount;
    private long uid;
    private String name;
    private String startUseDateTime;
    private String expireDateTime;
    private BigDecimal balance;
    private long customerUid;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }
}
