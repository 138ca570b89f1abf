/*
 * Announces a change to web orders, with the affected orders attached.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import java.util.List;

/**
 * Web orders changed: type the change (5 processed, 12 changed), with the orders.
 */
public class WebOrderEvent {
    private int type;
    /**
     * A list of orders, kept by reference as given.
     */
    private List<ProductOrderAndItems> productOrderAndItems;

    public WebOrderEvent() {
    }

    /**
     * Sets only type; the list stays null until setProductOrderAndItems is called, so a receiver
     * gets null when no orders are attached.
     */
    public WebOrderEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ProductOrderAndItems> getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(List<ProductOrderAndItems> productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }
}
