/*
 * Holds one order's money totals and its item lines, each total a BigDecimal read and written
 * through plain accessors. Nothing here derives one amount from another, so callers that fill the
 * cash, online, receipts, receivable and gap fields must keep them consistent themselves.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BelriZaOrder implements Serializable {
    private BigDecimal cashTotalAmount;
    /**
     * Stored as given; this class never computes the gap from the other totals.
     */
    private BigDecimal gap;
    /**
     * The list reference itself is kept and returned, so changes made through it show up in this
     * order; Java serialization of the order needs the assigned list to be serializable.
     */
    private List<BelriZaOrderItem> items;
    private BigDecimal onlinePaymentTotalAmount;
    private BigDecimal totalReceipts;
    private BigDecimal totalReceivable;

    public BigDecimal getCashTotalAmount() {
        return cashTotalAmount;
    }

    public BigDecimal getGap() {
        return gap;
    }

    public List<BelriZaOrderItem> getItems() {
        return items;
    }

    public BigDecimal getOnlinePaymentTotalAmount() {
        return onlinePaymentTotalAmount;
    }

    public BigDecimal getTotalReceipts() {
        return totalReceipts;
    }

    public BigDecimal getTotalReceivable() {
        return totalReceivable;
    }

    public void setCashTotalAmount(BigDecimal cashTotalAmount) {
        this.cashTotalAmount = cashTotalAmount;
    }

    public void setGap(BigDecimal gap) {
        this.gap = gap;
    }

    public void setItems(List<BelriZaOrderItem> items) {
        this.items = items;
    }

    public void setOnlinePaymentTotalAmount(BigDecimal onlinePaymentTotalAmount) {
        this.onlinePaymentTotalAmount = onlinePaymentTotalAmount;
    }

    public void setTotalReceipts(BigDecimal totalReceipts) {
        this.totalReceipts = totalReceipts;
    }

    public void setTotalReceivable(BigDecimal totalReceivable) {
        this.totalReceivable = totalReceivable;
    }
}
