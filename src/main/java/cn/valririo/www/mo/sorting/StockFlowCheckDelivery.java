/*
 * Holds a delivery number and a name to display for it as a serializable value; both strings are
 * null until set and are not checked.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;

public class StockFlowCheckDelivery implements Serializable {
    private String deliveryNo;
    private String showName;

    public String getDeliveryNo() {
        return deliveryNo;
    }

    public String getShowName() {
        return showName;
    }

    public void setDeliveryNo(String deliveryNo) {
        this.deliveryNo = deliveryNo;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
