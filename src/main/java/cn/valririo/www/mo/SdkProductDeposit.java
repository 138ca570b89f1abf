/*
 * Describes a product deposit made for a customer. It holds the cashier, customer, charge user and
 * customer user ids, a deposit time, a remark and a list of deposit items. It has no logic. The
 * item list is stored and returned as the same reference, so items added through getItems change
 * this deposit.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SdkProductDeposit implements Serializable {
    private long cashierUid;
    private long uid;

    private long customerUid;
    /**
     * Deposit time as a plain String; no format is checked here.
     */
    private String depositTime;
    /**
     * Null until set; a missing item list and an empty one are not told apart here.
     */
    private List<SdkProductDepositItem> items;
    private String remark;

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setDepositTime(String depositTime) {
        this.depositTime = depositTime;
    }

    public List<SdkProductDepositItem> getItems() {
        return items;
    }

    public void setItems(List<SdkProductDepositItem> items) {
        this.items = items;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    private long chargeUserId;
    private long customerUserId;

    public void setChargeUserId(long chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public void setCustomerUserId(long customerUserId) {
        this.customerUserId = customerUserId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public String getDepositTime() {
        return depositTime;
    }

    public long getChargeUserId() {
        return chargeUserId;
    }

    public long getCustomerUserId() {
        return customerUserId;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
