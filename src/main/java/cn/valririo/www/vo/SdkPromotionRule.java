/*
 * Read-only promotion rule settings: the int flags forShop, forEShop, forCustomer and
 * enjoyCustomerDiscount, a useType, an optional boxed sortValue, and both a uid and an id.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPromotionRule implements Serializable {
    private int forShop;
    private int forEShop;
    private int forCustomer;
    private int enjoyCustomerDiscount;
    private int useType;
    private long uid;
    private Integer sortValue;
    private long id;

    public SdkPromotionRule() {
    }

    /**
     * Builds a rule that carries only its uid, with every int at 0 and sortValue null.
     * SdkPromotionComboGroup.getSdkPromotionRule creates rules this way from a stored rule uid.
     */
    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    public int getForShop() {
        return forShop;
    }

    public int getForEShop() {
        return forEShop;
    }

    public int getForCustomer() {
        return forCustomer;
    }

    public int getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public int getUseType() {
        return useType;
    }

    public long getUid() {
        return uid;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public long getId() {
        return id;
    }
}
