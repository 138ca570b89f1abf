package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkThirdPartyPayment implements Serializable {
    private ExtPrintInfo extPrintInfo;
    private long payUid;
    private String reserve1;
    private int status;

    public ExtPrintInfo getExtPrintInfo() {
        return extPrintInfo;
    }

    public long getPayUid() {
        return payUid;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class ExtPrintInfo implements Serializable {
    }

    public void setExtPrintInfo(ExtPrintInfo extPrintInfo) {
        this.extPrintInfo = extPrintInfo;
    }

    public void setPayUid(long payUid) {
        this.payUid = payUid;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public int getStatus() {
        return status;
    }
}
