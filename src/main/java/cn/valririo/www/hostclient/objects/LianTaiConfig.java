/*
 * Holds one record as a serializable bean: a title, three long ids for cashier, customer and user,
 * a BigDecimal deposit, a del flag, markNo, a remark and two timestamp strings. Each getter and
 * setter stores or returns the value as given, without checks, so any validation or defaulting
 * happens in the code that fills the bean.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

import java.io.Serializable;

public class LianTaiConfig implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
    /**
     * The long ids start at 0 when never set, so 0 cannot be told apart from an unset id.
     */
    private long cashierUid;
    /**
     * Both timestamps are plain strings, and no format is parsed or checked here.
     */
    private String createDateTime;
    private long customerUid;
    /**
     * Null until set. BigDecimal is immutable, so the reference the setter keeps cannot be changed
     * through it.
     */
    private BigDecimal deposit;
    /**
     * Defaults to false when never set.
     */
    private boolean del;
    private String markNo;
    private String remark;
    private String updateDateTime;
    private long userId;

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
