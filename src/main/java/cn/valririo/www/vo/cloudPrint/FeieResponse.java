package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class FeieResponse implements Serializable {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
