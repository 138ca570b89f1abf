/*
 * Pairs a NewNotifyResponse with an extended device id and a user id in one serializable holder;
 * it has only getters and setters, and an unset userId reads 0.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

public class OnlineNewNotifyResponse implements Serializable {
    private NewNotifyResponse resp;

    public void setResp(NewNotifyResponse resp) {
        this.resp = resp;
    }
    private String extendDeviceId;
    private long userId;

    public void setExtendDeviceId(String extendDeviceId) {
        this.extendDeviceId = extendDeviceId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public NewNotifyResponse getResp() {
        return resp;
    }

    public String getExtendDeviceId() {
        return extendDeviceId;
    }

    public long getUserId() {
        return userId;
    }
}
