package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;

/** The result a pay terminal screen returns under "payResultData". */
public class PayResultData implements Serializable {
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }
}
