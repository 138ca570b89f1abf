package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OrderState implements Serializable {
    private List<Integer> orderState;

    public List<Integer> getOrderState() {
        return orderState;
    }
}
