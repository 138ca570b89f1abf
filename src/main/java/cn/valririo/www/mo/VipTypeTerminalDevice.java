/*
 * Holds a device number, key, VIP type code and expiry time for one terminal, with plain accessors
 * and no logic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class VipTypeTerminalDevice implements Serializable {
    private String clientDeviceNo;
    /**
     * Kept as a string; nothing here parses it or compares it with the current time.
     */
    private String expiredDateTime;
    private String key;
    /**
     * An int code, 0 until set.
     */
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

    public void setClientDeviceNo(String clientDeviceNo) {
        this.clientDeviceNo = clientDeviceNo;
    }

    public void setExpiredDateTime(String expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
