package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

public class ActionResponse implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }
}
