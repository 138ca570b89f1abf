package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

import java.io.Serializable;

public class ProductOrderDiscountInfo implements Serializable {

    public static class DiscountDetailsBean implements Serializable {
    }
    private List<ProductOrderDiscountInfo.DiscountDetailsBean> discountDetails;
    private BigDecimal originalTotalAmount;

    public List<ProductOrderDiscountInfo.DiscountDetailsBean> getDiscountDetails() {
        return discountDetails;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }
}
