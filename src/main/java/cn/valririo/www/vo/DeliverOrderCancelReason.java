/*
 * One reason for cancelling a delivery order: an int id and its text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverOrderCancelReason implements Serializable {
    private int id;
    private String reason;

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
