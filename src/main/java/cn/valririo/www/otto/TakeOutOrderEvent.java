/*
 * Bundles the two lists from one poll so a receiver can handle additions and cancellations
 * together.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import java.util.List;

/**
 * New and cancelled take-out orders from one poll.
 */
public class TakeOutOrderEvent {
    /**
     * Orders to add.
     */
    private List<ProductOrderAndItems> insertOrderList;
    /**
     * Orders to cancel.
     */
    private List<ProductOrderAndItems> cancelOrderList;

    public TakeOutOrderEvent() {
    }

    /**
     * Keeps both list references as given; nothing here rejects null, so either list may arrive
     * null or empty.
     */
    public TakeOutOrderEvent(List<ProductOrderAndItems> insertOrderList, List<ProductOrderAndItems> cancelOrderList) {
        this.insertOrderList = insertOrderList;
        this.cancelOrderList = cancelOrderList;
    }

    public List<ProductOrderAndItems> getInsertOrderList() {
        return insertOrderList;
    }

    public void setInsertOrderList(List<ProductOrderAndItems> insertOrderList) {
        this.insertOrderList = insertOrderList;
    }

    public List<ProductOrderAndItems> getCancelOrderList() {
        return cancelOrderList;
    }

    public void setCancelOrderList(List<ProductOrderAndItems> cancelOrderList) {
        this.cancelOrderList = cancelOrderList;
    }
}
