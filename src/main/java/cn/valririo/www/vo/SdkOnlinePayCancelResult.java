/*
 * Carries one boolean, payed, which is read through isPayed and never set here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkOnlinePayCancelResult implements Serializable {
    private boolean payed;

    public boolean isPayed() {
        return payed;
    }
}
