/*
 * Holds three extra option values with plain getters and setters. balanceWipeHalveMode is an int
 * that starts at 0, while the other two fields are objects that stay null until set.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUserOptionExt extends Entity {
    private int balanceWipeHalveMode;
    /**
     * Boxed, so it can be null as well as any int value.
     */
    private Integer allowCustomAmountRounding;
    private String manualBalanceWipeMode;

    public SyncUserOptionExt() {
    }

    public int getBalanceWipeHalveMode() {
        return balanceWipeHalveMode;
    }

    public void setBalanceWipeHalveMode(int balanceWipeHalveMode) {
        this.balanceWipeHalveMode = balanceWipeHalveMode;
    }

    public String getManualBalanceWipeMode() {
        return manualBalanceWipeMode;
    }

    public void setManualBalanceWipeMode(String manualBalanceWipeMode) {
        this.manualBalanceWipeMode = manualBalanceWipeMode;
    }

    /**
     * Returns null when unset; unboxing that result into an int throws.
     */
    public Integer getAllowCustomAmountRounding() {
        return allowCustomAmountRounding;
    }

    public void setAllowCustomAmountRounding(Integer allowCustomAmountRounding) {
        this.allowCustomAmountRounding = allowCustomAmountRounding;
    }
}
