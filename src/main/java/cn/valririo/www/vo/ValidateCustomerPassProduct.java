package cn.valririo.www.vo;

import java.io.Serializable;

public class ValidateCustomerPassProduct implements Serializable {
    private long customerPassproductUid;
    private String canUse;
    private String countStartTime;
    private String useTimesFromCountStartTime;
    private String tag;
    private boolean success;
    private boolean result;
    private String volleyError;
    private String allErrorMessage;

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public String getCanUse() {
        return canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public String getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean getResult() {
        return result;
    }

    public String getVolleyError() {
        return volleyError;
    }

    public String getAllErrorMessage() {
        return allErrorMessage;
    }
}
