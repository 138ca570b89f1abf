/*
 * Read-only answer that carries only an int code.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class XPAddLabelPrinterResponse implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }
}
