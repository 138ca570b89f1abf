/*
 * Carries the orders to announce as one object for the receiver.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import java.util.List;

/**
 * Orders that must ring the new-order alert.
 */
public class OrderRingEvent {
    private List<ProductOrderAndItems> productOrderAndItemsList;

    public OrderRingEvent() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through the event; with the no-argument constructor it stays null until set.
     */
    public OrderRingEvent(List<ProductOrderAndItems> productOrderAndItemsList) {
        this.productOrderAndItemsList = productOrderAndItemsList;
    }

    public List<ProductOrderAndItems> getProductOrderAndItemsList() {
        return productOrderAndItemsList;
    }

    public void setProductOrderAndItemsList(List<ProductOrderAndItems> productOrderAndItemsList) {
        this.productOrderAndItemsList = productOrderAndItemsList;
    }
}
