/*
 * Read-only pair of ints, haveConfig and expired, each 0 on a new instance.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class VipUserQuery implements Serializable {
    private int haveConfig;
    private int expired;

    public int getHaveConfig() {
        return haveConfig;
    }

    public int getExpired() {
        return expired;
    }
}
