package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CouponDetail implements Serializable {
    private String code;
    private BigDecimal payAmount;
    private BigDecimal platformAmount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public BigDecimal getPlatformAmount() {
        return platformAmount;
    }
}
