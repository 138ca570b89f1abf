/*
 * Mutable bean for an item's remark, give reason, cashier uid and discount operation time, each
 * with a plain getter and setter. The cashier uid is a boxed Long, so it is null when unset. The
 * time is kept as a string and is not parsed or checked here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketItemRemark implements Serializable {
    private String remark;
    private String giveReason;
    private Long cashierUid;
    private String operateDiscountDatetime;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGiveReason() {
        return giveReason;
    }

    public void setGiveReason(String giveReason) {
        this.giveReason = giveReason;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getOperateDiscountDatetime() {
        return operateDiscountDatetime;
    }

    public void setOperateDiscountDatetime(String operateDiscountDatetime) {
        this.operateDiscountDatetime = operateDiscountDatetime;
    }
}
