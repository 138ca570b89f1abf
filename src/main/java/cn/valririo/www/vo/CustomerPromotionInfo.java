package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomerPromotionInfo implements Serializable {
    private ArrayList expectedCustomerPassProductUids;
    private ArrayList promotionCoupons;
    private BigDecimal payPoint;
    private String usePointEx;
    private String usePassProductOption;

    public ArrayList getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public void setExpectedCustomerPassProductUids(ArrayList expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public ArrayList getPromotionCoupons() {
        return promotionCoupons;
    }

    public void setPromotionCoupons(ArrayList promotionCoupons) {
        this.promotionCoupons = promotionCoupons;
    }

    public BigDecimal getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(BigDecimal payPoint) {
        this.payPoint = payPoint;
    }

    public String getUsePointEx() {
        return usePointEx;
    }

    public String getUsePassProductOption() {
        return usePassProductOption;
    }
}
