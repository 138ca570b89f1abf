/*
 * Serializable bean that records a device's paid edition binding: the owner uid, the vipType code,
 * the device number and the expiry. Every value is stored exactly as set, with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The paid edition (VIP type) this device is bound to and until when.
 */
public class BindVipTypeDevice implements Serializable {
    private long uid;
    private int vipType;
    private String deviceNumber;
    /**
     * The expiry is plain text; nothing here parses it or compares it with the current time.
     */
    private String expireDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }
}
