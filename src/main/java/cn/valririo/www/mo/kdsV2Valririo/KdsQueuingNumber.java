package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;

/**
 * A queuing number as sent to the kitchen display server: the mark it belongs to, the number shown and the order it is for.
 */
public class KdsQueuingNumber implements Serializable {
    private long uid;
    private String numberName;
    private String webOrderNo;
    private String orderSn;

    public KdsQueuingNumber() {
    }

    public KdsQueuingNumber(long uid, String numberName, String webOrderNo, String orderSn) {
        this.uid = uid;
        this.numberName = numberName;
        this.webOrderNo = webOrderNo;
        this.orderSn = orderSn;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }
}
