package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerCategory implements Serializable {
    private long uid;
    private int enable;
    private int payUpgrade;
    private Integer isPoint;
    private BigDecimal discount;
    private String name;
    private BigDecimal purchaseAmount;

    public SdkCustomerCategory() {
    }

    public SdkCustomerCategory(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public int getEnable() {
        return enable;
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

    public String getName() {
        return name;
    }

    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }
}
