/*
 * Holds one customer pass product record as plain mutable fields with getters and setters and no
 * checks. The boxed fields passProductUid and availableTimes can be null, while the primitive
 * fields read 0 when unset. When nothing is registered for it, SyncConfigurationContainer stores
 * it in table "customerpassproduct" with one column per field name, the item list included.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncCustomerPassProduct extends Entity {
    /**
     * Null until set; the getter returns the same list instance, not a copy.
     */
    private List<SyncPassProductItem> customerPassProductItems;
    private Long passProductUid;
    /**
     * Integer rather than int, so an absent value stays null instead of reading as 0, unlike the
     * primitive buyAvailableTimes.
     */
    private Integer availableTimes;
    private long uid;
    /**
     * java.util.Date is mutable and the getters return the stored instance, so changing a returned
     * Date changes this record; the same holds for validStartTime and buyDate.
     */
    private Date expireDate;
    private Date validStartTime;
    private String payMethod;
    private int buyAvailableTimes;
    private BigDecimal buyPrice;
    /**
     * customerUid and cashierUid are long while chargeUserId is an int, so copying a long key into
     * chargeUserId would need a narrowing cast.
     */
    private long customerUid;
    private int chargeUserId;
    private long cashierUid;
    private Date buyDate;

    public SyncCustomerPassProduct() {
    }

    public Long getPassProductUid() {
        return passProductUid;
    }

    public void setPassProductUid(Long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public Integer getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(Integer availableTimes) {
        this.availableTimes = availableTimes;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Date getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(Date validStartTime) {
        this.validStartTime = validStartTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getBuyAvailableTimes() {
        return buyAvailableTimes;
    }

    public void setBuyAvailableTimes(int buyAvailableTimes) {
        this.buyAvailableTimes = buyAvailableTimes;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public void setChargeUserId(int chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Date getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(Date buyDate) {
        this.buyDate = buyDate;
    }

    public List<SyncPassProductItem> getCustomerPassProductItems() {
        return customerPassProductItems;
    }

    public void setCustomerPassProductItems(List<SyncPassProductItem> customerPassProductItems) {
        // Stores the given list reference as is, so later changes to that list show here.
        this.customerPassProductItems = customerPassProductItems;
    }
}
