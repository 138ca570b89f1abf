/*
 * Carries one shopping card through checkout as plain mutable state: three BigDecimal amounts, two
 * keys, two date-time strings and an attached product selection rule, each set and read through a
 * matching accessor with no checks.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * A customer's shopping (gift) card offered to the sale: its balance, how much may be used and how much the calculation used.
 */
public class ShoppingCard implements java.io.Serializable {
    private long uid;
    /**
     * Starts at BigDecimal.ZERO, so a card read before setBalance is called adds and compares as
     * zero instead of throwing NullPointerException; setBalance(null) still stores null.
     */
    private BigDecimal balance = BigDecimal.ZERO;
    private BigDecimal useAmount = BigDecimal.ZERO;
    /**
     * Kept apart from useAmount so the allowed figure and the figure actually used can differ,
     * e.g. useAmount 50 with realUseAmount 30; both start at zero.
     */
    private BigDecimal realUseAmount = BigDecimal.ZERO;
    private long shoppingCardRuleUid;
    private String shoppingCardBasiss;
    /**
     * Null until setSelectionRule is called; the getter returns this same object, so changes made
     * to it show on this card.
     */
    private ShoppingCardProductSelectionRule selectionRule;
    /**
     * Both date-times are plain Strings, so no format is checked here and any comparison or
     * parsing is left to the reader.
     */
    private String startUseDateTime;
    private String expireDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getUseAmount() {
        return useAmount;
    }

    public void setUseAmount(BigDecimal useAmount) {
        this.useAmount = useAmount;
    }

    public BigDecimal getRealUseAmount() {
        return realUseAmount;
    }

    public void setRealUseAmount(BigDecimal realUseAmount) {
        this.realUseAmount = realUseAmount;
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

    public ShoppingCardProductSelectionRule getSelectionRule() {
        return selectionRule;
    }

    public void setSelectionRule(ShoppingCardProductSelectionRule selectionRule) {
        this.selectionRule = selectionRule;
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
}
