/*
 * Holds a sold-product summary line: product and category names, with quantity and amount as
 * BigDecimal. The amount is stored as given, not worked out from the quantity here, so the two can
 * disagree unless the caller keeps them in step.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSaleProduct implements Serializable {
    private BigDecimal amount;
    private String categoryName;
    private String productName;
    private BigDecimal qty;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
