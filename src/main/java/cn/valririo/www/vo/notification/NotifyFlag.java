/*
 * Serializable holder of a single long lastId, readable only; it starts at 0.
 */
package cn.valririo.www.vo.notification;

import java.io.Serializable;

public class NotifyFlag implements Serializable {
    private long lastId;

    public long getLastId() {
        return lastId;
    }
}
