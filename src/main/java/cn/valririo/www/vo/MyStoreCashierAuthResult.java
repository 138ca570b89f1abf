/*
 * Read-only pair of a state code and a cashier uid, both 0 until filled from outside.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class MyStoreCashierAuthResult implements Serializable {
    private int state;
    private long cashierUid;

    public int getState() {
        return state;
    }

    public long getCashierUid() {
        return cashierUid;
    }
}
