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
}
