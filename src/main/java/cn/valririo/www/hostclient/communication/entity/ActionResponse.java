package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

/**
 * The answer to a request between host and client devices: code 0 is success, any other code a
 * failure described by msg, with the result data (if any) in data.
 */
public class ActionResponse implements Serializable {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    private int code;
    private String msg;
    private Object data;

    public ActionResponse() {
    }

    public ActionResponse(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static ActionResponse Success(Object data) {
        return new ActionResponse(CODE_SUCCESS, null, data);
    }

    public static ActionResponse Fail(String msg) {
        return new ActionResponse(CODE_FAIL, msg, null);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
