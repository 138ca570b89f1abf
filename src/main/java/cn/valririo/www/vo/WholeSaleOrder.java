/*
 * Mutable bean for a wholesale order. It holds the customer's address, name, phone and number, the
 * payment method and pay type, original price, total amount and shipping fee. It also holds
 * comment and internal remarks, order source, stock flow type, refund status, an online payment
 * flag, store account, warehouse user id and the basket items. Every field except shippingFee has
 * a getter and a setter. shippingFee can only be read, so a new order reports null for it. Nothing
 * here checks that totalAmount agrees with the basket items or the original price.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class WholeSaleOrder implements Serializable {
    private String address;
    private String name;
    private String tel;
    private String customerNumber;
    private String paymentMethod;
    /**
     * BigDecimal keeps exact decimal amounts. Like totalAmount and shippingFee, it is null until
     * set.
     */
    private BigDecimal originalPrice;
    private String comment;
    private String internalRemarks;
    private String orderSource;
    /**
     * Plain int codes here and in payType, with no range check, so any int is accepted.
     */
    private int stockFlowType;
    private int payType;
    private int refundStauts;
    /**
     * An int rather than a boolean, so any value can be stored, and it reads 0 on a new order.
     */
    private int isOnlinePaymentCompleted;
    /**
     * Stores the caller's list as given, so adding to that list afterward changes this order's
     * items.
     */
    private List<WholeSaleBasketItem> basketItems;
    private String storeAccount;
    private BigDecimal totalAmount;
    /**
     * A long here, while TicketStockFlowDto keeps its warehouse user id as an int; moving a value
     * from this field to that one needs a narrowing cast.
     */
    private long warehouseUserId;
    private BigDecimal shippingFee;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInternalRemarks() {
        return internalRemarks;
    }

    public void setInternalRemarks(String internalRemarks) {
        this.internalRemarks = internalRemarks;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getRefundStauts() {
        return refundStauts;
    }

    public void setRefundStauts(int refundStauts) {
        this.refundStauts = refundStauts;
    }

    public int getIsOnlinePaymentCompleted() {
        return isOnlinePaymentCompleted;
    }

    public void setIsOnlinePaymentCompleted(int isOnlinePaymentCompleted) {
        this.isOnlinePaymentCompleted = isOnlinePaymentCompleted;
    }

    public List<WholeSaleBasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<WholeSaleBasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public String getStoreAccount() {
        return storeAccount;
    }

    public void setStoreAccount(String storeAccount) {
        this.storeAccount = storeAccount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }
}
