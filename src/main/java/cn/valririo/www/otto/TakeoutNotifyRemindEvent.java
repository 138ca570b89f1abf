/*
 * Carries one reminder about one take-out order: the reminder kind, its display text and the order
 * it concerns.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * A take-out order reminder (start cooking, ...): type the reminder, info its text.
 */
public class TakeoutNotifyRemindEvent {
    private int type;
    private String info;
    /**
     * The order the reminder is about, kept by reference.
     */
    private ProductOrderAndItems productOrderAndItems;

    public TakeoutNotifyRemindEvent() {
    }

    /**
     * Sets all three values at once; the no-argument form instead leaves type at 0 and the other
     * two fields null.
     */
    public TakeoutNotifyRemindEvent(int type, String info, ProductOrderAndItems productOrderAndItems) {
        this.type = type;
        this.info = info;
        this.productOrderAndItems = productOrderAndItems;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ProductOrderAndItems getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(ProductOrderAndItems productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }
}
