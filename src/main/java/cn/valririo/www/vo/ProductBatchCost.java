/*
 * Flat record that combines a product batch's cost (batch number, cost, batch and product uids)
 * with card payment details (amount, serial number, plain and gift balances used and left, card
 * rule uid) and links to a customer and a ticket. Nine of the fourteen fields have setters but no
 * getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductBatchCost implements Serializable {
    private String batchNo;
    /**
     * cost and amount are separate BigDecimals, and neither is computed from the other here.
     */
    private BigDecimal cost;
    private long batchUid;
    private long productUid;
    private long customerUid;
    private long ticketUid;
    private BigDecimal amount;
    private String sn;
    /**
     * Has a getter but no setter, unlike the other uids in this class.
     */
    private long uid;
    /**
     * useBalance and useGiftBalance hold what was drawn from the plain and gift balances. The
     * afterUsed fields hold what is left, as the caller supplies it, and nothing here computes
     * them.
     */
    private BigDecimal useBalance;
    private BigDecimal useGiftBalance;
    private BigDecimal afterUsedBalance;
    private BigDecimal afterUsedGiftBalance;
    private long shoppingCardRuleUid;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(long batchUid) {
        this.batchUid = batchUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getUid() {
        return uid;
    }

    public void setUseBalance(BigDecimal useBalance) {
        this.useBalance = useBalance;
    }

    public void setUseGiftBalance(BigDecimal useGiftBalance) {
        this.useGiftBalance = useGiftBalance;
    }

    public void setAfterUsedBalance(BigDecimal afterUsedBalance) {
        this.afterUsedBalance = afterUsedBalance;
    }

    public void setAfterUsedGiftBalance(BigDecimal afterUsedGiftBalance) {
        this.afterUsedGiftBalance = afterUsedGiftBalance;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }
}
