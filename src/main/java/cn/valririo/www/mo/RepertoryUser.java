/*
 * Serializable wrapper around one long userId, which reads 0 until setUserId is called.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class RepertoryUser implements Serializable {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
