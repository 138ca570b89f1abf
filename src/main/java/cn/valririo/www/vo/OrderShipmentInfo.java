/*
 * Read-only shipment reference: a carrier id and a tracking number.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderShipmentInfo implements Serializable {
    private long carrierId;
    private String trackingNo;

    public long getCarrierId() {
        return carrierId;
    }

    public String getTrackingNo() {
        return trackingNo;
    }
}
