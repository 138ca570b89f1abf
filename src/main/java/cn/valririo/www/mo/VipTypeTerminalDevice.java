package cn.valririo.www.mo;

import java.io.Serializable;

public class VipTypeTerminalDevice implements Serializable {
    private String clientDeviceNo;
    private String expiredDateTime;
    private String key;
    private int vipType;

    public String getClientDeviceNo() {
        return clientDeviceNo;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public String getKey() {
        return key;
    }

    public int getVipType() {
        return vipType;
    }
}
