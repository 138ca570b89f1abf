package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderDeliveryType implements Serializable {
    private List<Integer> deliveryTypes;
    private String delivery;

    /**
     * Delivery types counted as delivered to the customer: 0 (delivery), 4 and 8 (platform
     * delivery).
     */
    public List<Integer> buildDeliveryTypeList() {
        return new ArrayList<>(Arrays.asList(0, 4, 8));
    }

    /**
     * Delivery types counted as picked up in store: 2 (self pickup).
     */
    public List<Integer> buildPickupSelfTypeList() {
        return new ArrayList<>(Arrays.asList(2));
    }

    public OrderDeliveryType() {
    }

    public OrderDeliveryType(String delivery) {
        this.delivery = delivery;
    }

    public List<Integer> getDeliveryTypes() {
        return deliveryTypes;
    }

    public void setDeliveryTypes(List<Integer> deliveryTypes) {
        this.deliveryTypes = deliveryTypes;
    }

    private int orderNum;

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
