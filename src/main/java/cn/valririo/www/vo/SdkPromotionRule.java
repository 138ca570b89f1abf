package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPromotionRule implements Serializable {
    private int forShop;
    private int forEShop;
    private int forCustomer;
    private int enjoyCustomerDiscount;
    private long uid;

    public SdkPromotionRule() {
    }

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
}
