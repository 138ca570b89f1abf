/*
 * Carries one package product line of an order: product uid, name, quantity, sell price, total
 * amount and order number. It converts that line into an SdkTicketAddItem.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductOrderPackage implements Serializable {
    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    private BigDecimal productSellPrice;
    private BigDecimal productTotalAmount;
    private String orderNo;

    /**
     * The package as a ticket add item: product uid, name, quantity, sell price and total.
     */
    public SdkTicketAddItem SdkProductOrderPackage2SdkTicketAddItem() {
        // The total is copied rather than recomputed from quantity and price. orderNo is not
        // carried into the item.
        SdkTicketAddItem item = new SdkTicketAddItem();
        item.setProductUid(productUid);
        item.setName(productName);
        item.setQuantity(productQuantity);
        item.setSellPrice(productSellPrice);
        item.setTotalAmount(productTotalAmount);
        return item;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
