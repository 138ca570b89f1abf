/*
 * Summarises one product request order as four strings: its number, the requesting organisation's
 * name, the delivery route name and the requested arrival time. It is serializable and has no
 * logic of its own; every field is null until set.
 */
package cn.valririo.www.mo.warehose;

import java.io.Serializable;

public class ProductRequestOrder implements Serializable {
    private String deliveryRouteName;
    private String productRequestOrderNumber;
    private String requestOrganizationName;
    /**
     * Kept as text, not as a date type, so it is not parsed or checked here and holds whatever
     * format was supplied.
     */
    private String specifiedArriveTime;

    public String getDeliveryRouteName() {
        return deliveryRouteName;
    }

    public void setDeliveryRouteName(String deliveryRouteName) {
        this.deliveryRouteName = deliveryRouteName;
    }

    public String getProductRequestOrderNumber() {
        return productRequestOrderNumber;
    }

    public void setProductRequestOrderNumber(String productRequestOrderNumber) {
        this.productRequestOrderNumber = productRequestOrderNumber;
    }

    public String getRequestOrganizationName() {
        return requestOrganizationName;
    }

    public void setRequestOrganizationName(String requestOrganizationName) {
        this.requestOrganizationName = requestOrganizationName;
    }

    public String getSpecifiedArriveTime() {
        return specifiedArriveTime;
    }

    public void setSpecifiedArriveTime(String specifiedArriveTime) {
        this.specifiedArriveTime = specifiedArriveTime;
    }
}
