package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The paid edition (VIP type) of the store account and whether it is active.
 */
public class VipUserStatus implements Serializable {
    private int vipType;
    private int status;
    private String expireDateTime;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }
}
