/*
 * Record of a prepaid card charge: amount, serial number, card uid, balance, card number, rule uid
 * and customer uid. The fields are declared in two groups but form one flat record, and sn has a
 * setter only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardCost implements Serializable {
    /**
     * BigDecimal keeps exact decimal places. It is null until setAmount is called.
     */
    private BigDecimal amount;
    private String sn;
    private long uid;
    /**
     * Stored as given, not derived from amount here.
     */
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

    /**
     * A separate string from uid. Neither value is checked against the other.
     */
    private String cardNumber;
    private long ruleUid;
    private long customerUid;

    public long getUid() {
        return uid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }
}
