package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class YlyResponse implements Serializable {
    private String error;
    private String error_description;
    private int ret;
    private String data;
    private String msg;
    private int code;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public int getRet() {
        return ret;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
