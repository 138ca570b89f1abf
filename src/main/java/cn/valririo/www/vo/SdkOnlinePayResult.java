package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkOnlinePayResult implements Serializable {
    private int payStatus;
    private String localOrderNo;
    private String externalOrderNo;
    private BigDecimal couponFee;

    public int getPayStatus() {
        return payStatus;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }
}
