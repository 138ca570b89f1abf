/*
 * Records one upgrade entry for a customer: the cashier uid and an optional sale guider, the time
 * as text, the category uid, the payment method code, the amount paid and the entry's own uid. It
 * is a plain serializable bean with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerUpgrade implements Serializable {
    private long cashierUid;
    private long customerCategoryUid;
    private long customerUid;
    private String datetime;
    /**
     * Same SdkSaleGuider type that HangReceipt keeps in its saleGuiderList.
     */
    private SdkSaleGuider guider;
    /**
     * Boxed Integer, so null (no method given) stays distinct from a code of 0.
     */
    private Integer payMethodCode;
    private long uid;
    /**
     * BigDecimal, and null until set.
     */
    private BigDecimal upgradePayAmount;

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public SdkSaleGuider getGuider() {
        return guider;
    }

    public void setGuider(SdkSaleGuider guider) {
        this.guider = guider;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getUpgradePayAmount() {
        return upgradePayAmount;
    }

    public void setUpgradePayAmount(BigDecimal upgradePayAmount) {
        this.upgradePayAmount = upgradePayAmount;
    }

}
