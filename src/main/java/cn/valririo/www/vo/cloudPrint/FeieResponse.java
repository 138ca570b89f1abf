package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

/** A cloud printer service's answer: ret 0 on success, its message, and the answer's data. */
public class FeieResponse<T> implements Serializable {
    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
