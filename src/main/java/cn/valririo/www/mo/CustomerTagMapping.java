/*
 * Links one customer uid to one tag uid under the mapping's own uid. It is a plain serializable
 * bean, and nothing checks the uids.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A tag attached to a member.
 */
public class CustomerTagMapping implements Serializable {
    /**
     * The mapping's own id, separate from customerUid and customerTagUid; it is 0 until set.
     */
    private long uid;
    private long customerUid;
    private long customerTagUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCustomerTagUid() {
        return customerTagUid;
    }

    public void setCustomerTagUid(long customerTagUid) {
        this.customerTagUid = customerTagUid;
    }
}
