/*
 * A payment result that holds only an error message. Being Serializable, it can be written out by
 * Java serialization.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;

/** A payment terminal's answer. */
public class PayResultData implements Serializable {
    public String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }
}
