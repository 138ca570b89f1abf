package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverOrderCancelReason implements Serializable {
    private long id;
    private String reason;

    public long getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
