/*
 * A customer category with its uid, name, discount, point flag, payUpgrade and purchaseAmount
 * values and an enabled flag. Equality and hashing use the uid alone. from builds an instance from
 * a synced category row and copies just the uid and name.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncCustomercategory;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerCategory implements Serializable {
    private long uid;
    private int payUpgrade;
    /**
     * isPoint is boxed, so an unset value is null rather than 0.
     */
    private Integer isPoint;
    private BigDecimal discount;
    private String name;
    private BigDecimal purchaseAmount;
    private int enable;


    /**
     * Two SdkCustomerCategory objects are equal when their uids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkCustomerCategory)) {
            return false;
        }
        // Only uids are compared; for example, two categories with uid 3 but different names are
        // equal.
        return uid == ((SdkCustomerCategory) o).uid;
    }

    @Override
    public int hashCode() {
        // Hashing the uid alone keeps this consistent with equals.
        return Long.hashCode(uid);
    }

    public SdkCustomerCategory() {
    }

    public SdkCustomerCategory(long uid) {
        this.uid = uid;
    }

    /** A category from its synced row (uid and name). */
    public static SdkCustomerCategory from(SyncCustomercategory category) {
        // Passing null throws NullPointerException at getUid. The other fields keep their
        // defaults: discount, isPoint and purchaseAmount stay null, while payUpgrade and enable
        // stay 0.
        SdkCustomerCategory sdkCategory = new SdkCustomerCategory(category.getUid());
        sdkCategory.setName(category.getName());
        return sdkCategory;
    }

    public long getUid() {
        return uid;
    }

    public int getPayUpgrade() {
        return payUpgrade;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }

    public int getEnable() {
        return enable;
    }
}
