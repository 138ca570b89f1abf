package cn.valririo.www.mo;

import com.android.volley.VolleyError;
import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerUpgrade implements Serializable {
    private String allErrorMessage;
    private long cashierUid;
    private long customerCategoryUid;
    private long customerUid;
    private String datetime;
    private int actionCode;
    private int callBackCode;
    private String tag;
    private SdkSaleGuider guider;
    private boolean success;
    private Integer payMethodCode;
    private Object result;
    private long uid;
    private BigDecimal upgradePayAmount;
    private VolleyError volleyError;

    public String getAllErrorMessage() {
        return allErrorMessage;
    }

    public void setAllErrorMessage(String allErrorMessage) {
        this.allErrorMessage = allErrorMessage;
    }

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

    public int getActionCode() {
        return actionCode;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public String getTag() {
        return tag;
    }

    public SdkSaleGuider getGuider() {
        return guider;
    }

    public void setGuider(SdkSaleGuider guider) {
        this.guider = guider;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }
}
