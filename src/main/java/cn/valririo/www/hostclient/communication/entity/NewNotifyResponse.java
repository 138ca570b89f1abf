package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

/**
 * A notification the host sends back to a client after handling its request: the notify type (a
 * NewNotifyType code) and its content as JSON.
 */
public class NewNotifyResponse implements Serializable {
    private int notifyType;
    private String content;

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
