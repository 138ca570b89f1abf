package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class XPAddPrinterResponse implements Serializable {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
