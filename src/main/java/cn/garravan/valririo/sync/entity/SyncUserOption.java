/*
 * Holds a set of option values: int flags and amounts, two message strings, a nullable userId, a
 * BigDecimal rate and a string of pay methods. Every field has a plain getter and setter. clone()
 * gives a field-by-field copy, so code can change a copy without touching the original.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUserOption extends Entity implements Cloneable {
    private int stockBelowZero;
    /**
     * This and the next four rounding and wipe fields are independent ints that all start at 0;
     * nothing here checks that they agree with balanceWipeMode.
     */
    private int balanceRoundingFen;
    private int balanceRoundingJiao;
    private int balanceRoundingYuan;
    private int balanceWipeZeroFen;
    private int balanceWipeZeroJiao;
    private int balanceWipeMode;
    private String ticketReceiptMessage;
    private String labelMessage;
    /**
     * An Integer here, where SyncUser.userId is a long, so this one can be null.
     */
    private Integer userId;
    /**
     * Null until set; callers doing arithmetic on it must handle that case.
     */
    private BigDecimal serviceFeeRate;
    /**
     * Kept as one string; this class does not split or parse it.
     */
    private String balanceWipeLimitPayMethods;

    public SyncUserOption() {
    }

    public int getStockBelowZero() {
        return stockBelowZero;
    }

    public void setStockBelowZero(int stockBelowZero) {
        this.stockBelowZero = stockBelowZero;
    }

    public int getBalanceRoundingFen() {
        return balanceRoundingFen;
    }

    public void setBalanceRoundingFen(int balanceRoundingFen) {
        this.balanceRoundingFen = balanceRoundingFen;
    }

    public int getBalanceRoundingJiao() {
        return balanceRoundingJiao;
    }

    public void setBalanceRoundingJiao(int balanceRoundingJiao) {
        this.balanceRoundingJiao = balanceRoundingJiao;
    }

    public int getBalanceRoundingYuan() {
        return balanceRoundingYuan;
    }

    public void setBalanceRoundingYuan(int balanceRoundingYuan) {
        this.balanceRoundingYuan = balanceRoundingYuan;
    }

    public int getBalanceWipeZeroFen() {
        return balanceWipeZeroFen;
    }

    public void setBalanceWipeZeroFen(int balanceWipeZeroFen) {
        this.balanceWipeZeroFen = balanceWipeZeroFen;
    }

    public int getBalanceWipeZeroJiao() {
        return balanceWipeZeroJiao;
    }

    public void setBalanceWipeZeroJiao(int balanceWipeZeroJiao) {
        this.balanceWipeZeroJiao = balanceWipeZeroJiao;
    }

    public int getBalanceWipeMode() {
        return balanceWipeMode;
    }

    public void setBalanceWipeMode(int balanceWipeMode) {
        this.balanceWipeMode = balanceWipeMode;
    }

    public String getTicketReceiptMessage() {
        return ticketReceiptMessage;
    }

    public void setTicketReceiptMessage(String ticketReceiptMessage) {
        this.ticketReceiptMessage = ticketReceiptMessage;
    }

    public String getLabelMessage() {
        return labelMessage;
    }

    public void setLabelMessage(String labelMessage) {
        this.labelMessage = labelMessage;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public String getBalanceWipeLimitPayMethods() {
        return balanceWipeLimitPayMethods;
    }

    public void setBalanceWipeLimitPayMethods(String balanceWipeLimitPayMethods) {
        this.balanceWipeLimitPayMethods = balanceWipeLimitPayMethods;
    }

    /** A field-by-field copy. */
    @Override
    public SyncUserOption clone() {
        try {
            // The copy shares the String, Integer and BigDecimal values. These types are
            // immutable, so a setter on either object replaces a reference and leaves the other
            // object as it was.
            return (SyncUserOption) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so the checked exception is only wrapped here to
            // spare callers from declaring it.
            throw new AssertionError(e);
        }
    }
}
