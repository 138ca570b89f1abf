/*
 * One line of an enterprise product request ticket. It holds product texts, quantity, price and
 * amount, plus the discount, price and amount after the order discount, and a retail and a
 * wholesale price. It has getters only, and each returns its field unchanged.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class EnterpriseProductRequestTicketPrintItem implements Serializable {
    private String productName;
    private String unitName;
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal price;
    private BigDecimal amount;
    private String barcode;
    private String brandName;
    private String categoryName;
    private String warehouser;
    /**
     * Held as an int, unlike the BigDecimal discount above, so it reads 0 when unset rather than
     * null.
     */
    private int discountAfterOrderDiscount;
    /**
     * sellPriceAfterOrderDiscount and amountAfterOrderDiscount are stored values; they are not
     * derived here from price, amount or any discount.
     */
    private BigDecimal sellPriceAfterOrderDiscount;
    private BigDecimal amountAfterOrderDiscount;
    /**
     * attribute6 is a string that is returned as stored.
     */
    private String attribute6;
    private BigDecimal retailPrice;
    private BigDecimal wholesalePrice;

    public String getProductName() {
        return productName;
    }

    public String getUnitName() {
        return unitName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getWarehouser() {
        return warehouser;
    }

    public int getDiscountAfterOrderDiscount() {
        return discountAfterOrderDiscount;
    }

    public BigDecimal getSellPriceAfterOrderDiscount() {
        return sellPriceAfterOrderDiscount;
    }

    public BigDecimal getAmountAfterOrderDiscount() {
        return amountAfterOrderDiscount;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public BigDecimal getWholesalePrice() {
        return wholesalePrice;
    }
}
