/*
 * A request bean holding one order uid and two time strings.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

/**
 * A client asking the host for its print log: which order and which period.
 */
public class QueryPrintLogRequestModel implements Serializable {
    /**
     * Defaults to 0 when unset. The begin and end strings are neither parsed nor checked for order
     * here.
     */
    private long orderUid;
    private String beginDateTime;
    private String endDateTime;

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
