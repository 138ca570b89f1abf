package cn.valririo.www.vo;

import java.io.Serializable;

public class DiscardItem implements Serializable {
    private long productUid;
    private long reasonUid;
    private String reason;
    private String productAreaName;
    private long productAreaUid;

    public long getProductUid() {
        return productUid;
    }

    public long getReasonUid() {
        return reasonUid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getProductAreaName() {
        return productAreaName;
    }

    public long getProductAreaUid() {
        return productAreaUid;
    }
}
