/*
 * Small result holder: a user id, a client number that has a getter but no setter, and a uid that
 * defaults to 0 when unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class KdsBakeResult implements Serializable {
    private int userId;
    private String clientNo;
    private long uid;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getClientNo() {
        return clientNo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
