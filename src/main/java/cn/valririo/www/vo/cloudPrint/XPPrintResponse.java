/*
 * Read-only answer holding an int code and a message string.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class XPPrintResponse implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
