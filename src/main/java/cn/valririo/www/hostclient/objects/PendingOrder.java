package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class PendingOrder implements Serializable {
    private String createdDateTime;
    private String openTableTime;
    private int orderNo;
    private int peopleCount;
    private long tableUid;
    private long uid;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getOpenTableTime() {
        return openTableTime;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public long getTableUid() {
        return tableUid;
    }

    public long getUid() {
        return uid;
    }
}
