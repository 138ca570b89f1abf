/*
 * Bundles one PendingOrder with its item and payment lists. The setters keep the given references
 * and the getters return them, so each stays null until set and callers share the same lists.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.util.List;

public class PendingOrderExtend implements Serializable {
    private List<PendingOrderPayment> payments;

    public List<PendingOrderPayment> getPayments() {
        return payments;
    }
    private PendingOrder order;
    private List<PendingOrderItem> orderItems;

    public void setOrder(PendingOrder order) {
        this.order = order;
    }

    public void setOrderItems(List<PendingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public void setPayments(List<PendingOrderPayment> payments) {
        this.payments = payments;
    }

    public PendingOrder getOrder() {
        return order;
    }

    public List<PendingOrderItem> getOrderItems() {
        return orderItems;
    }
}
