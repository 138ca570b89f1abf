/*
 * Names the people on a customer product deposit with three long ids: a charge user, a customer
 * and a customer user, each with a getter and setter. All three are primitives, so an id that was
 * never set reads as 0, not null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkCustomerProductDeposit implements Serializable {
    private long chargeUserId;
    private long customerUid;
    private long customerUserId;

    public long getChargeUserId() {
        return chargeUserId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public long getCustomerUserId() {
        return customerUserId;
    }

    public void setChargeUserId(long chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setCustomerUserId(long customerUserId) {
        this.customerUserId = customerUserId;
    }
}
