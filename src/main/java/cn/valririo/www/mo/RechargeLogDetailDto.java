package cn.valririo.www.mo;

import java.io.Serializable;

public class RechargeLogDetailDto implements Serializable {
    private long cashierUid;
    private String payMethodCode;
    private String rechargeChannelCode;
    private long rechargeUid;
    private long rechargeUserId;

    public long getCashierUid() {
        return cashierUid;
    }

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public String getRechargeChannelCode() {
        return rechargeChannelCode;
    }

    public long getRechargeUid() {
        return rechargeUid;
    }

    public long getRechargeUserId() {
        return rechargeUserId;
    }
}
