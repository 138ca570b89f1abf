/*
 * Read-only answer holding a string code and a message, each behind a getter.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class ChaseResponse implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
