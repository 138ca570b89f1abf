package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class TableStatus implements Serializable {
    private long pendingOrderUid;
    private String sourceNumber;
    private int sourceType;
    private long sourceUid;

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getSourceUid() {
        return sourceUid;
    }
}
