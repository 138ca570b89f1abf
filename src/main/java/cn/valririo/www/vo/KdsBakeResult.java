package cn.valririo.www.vo;

import java.io.Serializable;

public class KdsBakeResult implements Serializable {
    private long userId;
    private String clientNo;

    public long getUserId() {
        return userId;
    }

    public String getClientNo() {
        return clientNo;
    }
}
