/*
 * Serializable record of a shopping card's use on a ticket: how much of the card's plain and gift
 * balance was used and what remains, plus the card's identity, validity window, rule and
 * product-selection rule. Every field except customerUid has both a getter and a setter;
 * customerUid can only be written. Money values are BigDecimal and start null, while uids and ids
 * are primitives that start at 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShoppingCardCost implements Serializable {
    /**
     * Four money values for the plain balance and the gift balance, each as the amount used and as
     * what is left after use. The class stores them independently and no setter derives one from
     * another, so callers must set each one.
     */
    private BigDecimal afterUsedBalance;
    private BigDecimal afterUsedGiftBalance;
    private BigDecimal useBalance;
    private BigDecimal useGiftBalance;

    /**
     * amount and balance are separate fields; setting either never changes the other or the four
     * balance values above.
     */
    private BigDecimal amount;
    private long uid;
    private String name;
    /**
     * The validity window is held as plain date-time texts; nothing here parses or checks their
     * format.
     */
    private String startUseDateTime;
    private String expireDateTime;
    private BigDecimal balance;
    private long customerUid;
    private long shoppingCardRuleUid;
    private String shoppingCardBasiss;
    /**
     * Product-selection rule object, null until set and returned as held.
     */
    private SdkShoppingCardProductSelectionRule productSelectionRule;
    private long categoryUid;
    private int userId;
    private long shoppingCardRuleUserId;
    /**
     * Like the other primitive uids here, it starts at 0 until its setter is called.
     */
    private long ticketUid;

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

    public void setName(String name) {
        this.name = name;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * Write-only: this setter has no matching getter.
     */
    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public String getShoppingCardBasiss() {
        return shoppingCardBasiss;
    }

    public void setShoppingCardBasiss(String shoppingCardBasiss) {
        this.shoppingCardBasiss = shoppingCardBasiss;
    }

    public SdkShoppingCardProductSelectionRule getProductSelectionRule() {
        return productSelectionRule;
    }

    public void setProductSelectionRule(SdkShoppingCardProductSelectionRule productSelectionRule) {
        this.productSelectionRule = productSelectionRule;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(long shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public BigDecimal getAfterUsedBalance() {
        return afterUsedBalance;
    }

    public void setAfterUsedBalance(BigDecimal afterUsedBalance) {
        this.afterUsedBalance = afterUsedBalance;
    }

    public BigDecimal getAfterUsedGiftBalance() {
        return afterUsedGiftBalance;
    }

    public void setAfterUsedGiftBalance(BigDecimal afterUsedGiftBalance) {
        this.afterUsedGiftBalance = afterUsedGiftBalance;
    }

    public BigDecimal getUseBalance() {
        return useBalance;
    }

    public void setUseBalance(BigDecimal useBalance) {
        this.useBalance = useBalance;
    }

    public BigDecimal getUseGiftBalance() {
        return useGiftBalance;
    }

    public void setUseGiftBalance(BigDecimal useGiftBalance) {
        this.useGiftBalance = useGiftBalance;
    }
}
