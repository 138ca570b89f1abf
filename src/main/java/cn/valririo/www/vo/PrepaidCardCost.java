package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardCost implements Serializable {
    private BigDecimal amount;
    private String sn;
    private long uid;
    private BigDecimal balance;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
