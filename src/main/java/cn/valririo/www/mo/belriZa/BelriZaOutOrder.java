/*
 * Pairs an order number with its out-order item lines; both are stored as given and stay null
 * until set, and the list is shared with the caller rather than copied.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.util.List;

public class BelriZaOutOrder implements Serializable {
    private List<BelriZaOutOrderItem> items;
    private String orderNo;

    public List<BelriZaOutOrderItem> getItems() {
        return items;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setItems(List<BelriZaOutOrderItem> items) {
        this.items = items;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
