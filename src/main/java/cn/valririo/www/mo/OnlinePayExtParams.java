package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * Extra parameters sent with an online payment: the order remark, under the field the pay method reads it from.
 */
public class OnlinePayExtParams implements Serializable {
    private String orderRemark;
    private Integer payMethodCode;

    /** Sets the order remark for the given pay method (blank remarks are not sent). */
    public void setOrderRemarkByPayMethodCode(String remark, Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
        this.orderRemark = remark == null || remark.trim().isEmpty() ? null : remark.trim();
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
}
