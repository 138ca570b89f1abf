/*
 * Serializable line item built by copying product fields from an Item and adding a packaging flag.
 * It has no accessors, so fromProductOrderItem is the only code that fills it, and its values
 * leave only through serialization or reflection.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderAddItem implements Serializable {
    private Long productUid;
    private String productName;
    private String productBarcode;
    private BigDecimal productQuantity;
    private BigDecimal productSellPrice;
    private BigDecimal productTotalAmount;
    private int isNeedPackage;

    /**
     * The line sent with a delivery request for one order item: product, quantity, price,
     * total, and whether the order asks for packaging.
     */
    public static ProductOrderAddItem fromProductOrderItem(Item item, int isNeedPackage) {
        ProductOrderAddItem addItem = new ProductOrderAddItem();
        // With a null item every product field stays null, yet the packaging flag below is still
        // set.
        if (item != null) {
            addItem.productUid = item.getProductUid();
            addItem.productName = item.getProductName();
            addItem.productBarcode = item.getProductBarcode();
            addItem.productQuantity = item.getProductQuantity();
            addItem.productSellPrice = item.getProductSellPrice();
            addItem.productTotalAmount = item.getProductTotalAmount();
        }
        // Copied as given; nothing checks its range.
        addItem.isNeedPackage = isNeedPackage;
        return addItem;
    }
}
