/*
 * Holds one prepaid card as a serializable bean. It carries the balance, the validity start and
 * end as strings, the number, the password, and the owning customer and rule uids. It also carries
 * selection and amount fields (select, thisTimeUse, canUseAmount) that callers fill in. Every
 * field goes through a plain getter and setter that performs no validation, so nulls and negative
 * amounts pass straight through. cardKey is the only value derived from the fields.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCard implements Serializable {
    private BigDecimal balance;
    private String beginDateTime;
    private String cardNumber;
    /**
     * A primitive int, so it reads 0 until set, whereas status is a boxed Integer that stays null
     * until set.
     */
    private int enable;
    private String endDateTime;
    private SdkPrepaidCardRule sdkPrepaidCardRule;
    private boolean select;
    private Integer status;
    /**
     * Null until set; nothing in this class ties it to balance or canUseAmount.
     */
    private BigDecimal thisTimeUse;
    private long uid;

    public BigDecimal getBalance() {
        return balance;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getEnable() {
        return enable;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public SdkPrepaidCardRule getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }

    public boolean isSelect() {
        return select;
    }

    public Integer getStatus() {
        return status;
    }

    public BigDecimal getThisTimeUse() {
        return thisTimeUse;
    }

    public long getUid() {
        return uid;
    }
    private BigDecimal canUseAmount;
    private String cardPassword;
    private long customerUid;
    private long ruleUid;

    public BigDecimal getCanUseAmount() {
        return canUseAmount;
    }

    public void setCanUseAmount(BigDecimal canUseAmount) {
        this.canUseAmount = canUseAmount;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setSdkPrepaidCardRule(SdkPrepaidCardRule sdkPrepaidCardRule) {
        this.sdkPrepaidCardRule = sdkPrepaidCardRule;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setThisTimeUse(BigDecimal thisTimeUse) {
        this.thisTimeUse = thisTimeUse;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** What identifies the card among the customer's cards: its number, or its uid when it has none. */
    public String cardKey() {
        // A number that is null or has no characters falls back to the uid as text. With
        // cardNumber null and uid 42 the key is "42", while cardNumber "A7" gives "A7" whatever
        // the uid.
        return cardNumber != null && !cardNumber.isEmpty() ? cardNumber : String.valueOf(uid);
    }
}
