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
}
