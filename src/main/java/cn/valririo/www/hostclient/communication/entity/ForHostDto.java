/*
 * A serializable request record for the host: three int codes (action type, mode, notify type),
 * the request body as a string and a long uid, behind plain getters and setters with no checks;
 * unset ints and the uid read 0, and the request reads null.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

public class ForHostDto implements Serializable {
    private int actionType;
    private int mode;
    private int notifyType;
    private String request;
    private long uid;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getRequest() {
        return request;
    }

    public long getUid() {
        return uid;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
