package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.util.List;

public class OrderDeliveryType implements Serializable {
    private List<Integer> deliveryTypes;
    private String delivery;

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

    // TODO-VO buildDeliveryTypeList() static=False e.g. List<Integer> deliveryTypes = orderDeliveryType.buildDeliveryTypeList();

    // TODO-VO buildPickupSelfTypeList() static=False e.g. List<Integer> deliveryTypes = orderDeliveryType.buildPickupSelfTypeList();
}
