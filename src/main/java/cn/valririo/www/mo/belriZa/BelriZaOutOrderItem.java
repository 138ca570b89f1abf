/*
 * Holds one out-order line: a product name, a taken quantity and the unit name that quantity is
 * counted in.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.math.BigDecimal;

public class BelriZaOutOrderItem implements Serializable {
    private String productName;
    private BigDecimal takeQuantity;
    /**
     * Belongs with takeQuantity: the number alone says nothing about its unit, so set both
     * together when changing either.
     */
    private String takeQuantityProductUnitName;

    public String getProductName() {
        return productName;
    }

    public BigDecimal getTakeQuantity() {
        return takeQuantity;
    }

    public String getTakeQuantityProductUnitName() {
        return takeQuantityProductUnitName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTakeQuantity(BigDecimal takeQuantity) {
        this.takeQuantity = takeQuantity;
    }

    public void setTakeQuantityProductUnitName(String takeQuantityProductUnitName) {
        this.takeQuantityProductUnitName = takeQuantityProductUnitName;
    }
}
