/*
 * A line on a pending order: product uid and name, batch uid, attributes, a BigDecimal quantity
 * and four prices. The getters and setters store and return values as given, and no arithmetic
 * links them.
 */
package cn.valririo.www.hostclient.objects;

import cn.valririo.www.vo.SdkProductAttribute;
import java.math.BigDecimal;
import java.util.List;

import java.io.Serializable;

public class PendingOrderItem implements Serializable {
    /**
     * The four prices are independent. Quantity 2 and sellPrice 5 do not make subTotal 10 here, so
     * whoever fills the item must also set subTotal.
     */
    private BigDecimal sellPrice;
    private BigDecimal subTotal;
    private BigDecimal promotionalPrice;
    private BigDecimal systemPrice;
    private String productName;
    private long productUid;

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }
    /**
     * Defaults to 0 when never set.
     */
    private long orderBatchUid;
    /**
     * Stored and returned by reference, so changing the list from outside changes this item. Null
     * until set.
     */
    private List<SdkProductAttribute> productAttributes;
    /**
     * A BigDecimal, so fractional quantities such as 0.5 fit.
     */
    private BigDecimal quantity;

    public long getOrderBatchUid() {
        return orderBatchUid;
    }

    public List<SdkProductAttribute> getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(List<SdkProductAttribute> productAttributes) {
        this.productAttributes = productAttributes;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setOrderBatchUid(long orderBatchUid) {
        this.orderBatchUid = orderBatchUid;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public BigDecimal getPromotionalPrice() {
        return promotionalPrice;
    }

    public void setPromotionalPrice(BigDecimal promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public BigDecimal getSystemPrice() {
        return systemPrice;
    }

    public void setSystemPrice(BigDecimal systemPrice) {
        this.systemPrice = systemPrice;
    }
}
