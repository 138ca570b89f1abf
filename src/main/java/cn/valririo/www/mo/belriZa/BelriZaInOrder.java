/*
 * Pairs an order number with the list of BelriZaInOrderItem entries to update under it.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.util.List;

public class BelriZaInOrder implements Serializable {
    private String orderNo;
    private List<BelriZaInOrderItem> updateItems;

    public String getOrderNo() {
        return orderNo;
    }

    public List<BelriZaInOrderItem> getUpdateItems() {
        return updateItems;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUpdateItems(List<BelriZaInOrderItem> updateItems) {
        // Keeps the given list itself, not a copy, and accepts null.
        this.updateItems = updateItems;
    }
}
