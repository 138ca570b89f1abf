/*
 * Holds one line of an in order: the product's name and unit and three quantities kept as
 * BigDecimal. There is no constructor with arguments, so every field stays null until its setter
 * runs, and each getter returns what was stored without checks or arithmetic.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.math.BigDecimal;

public class BelriZaInOrderItem implements Serializable {
    /**
     * No relation among the back, sell and take quantities is computed or enforced here.
     */
    private BigDecimal backQuantity;
    private String productName;
    private String productUnitName;
    private BigDecimal sellQuantity;
    private BigDecimal takeQuantity;

    public BigDecimal getBackQuantity() {
        return backQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public BigDecimal getSellQuantity() {
        return sellQuantity;
    }

    public BigDecimal getTakeQuantity() {
        return takeQuantity;
    }

    public void setBackQuantity(BigDecimal backQuantity) {
        this.backQuantity = backQuantity;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setSellQuantity(BigDecimal sellQuantity) {
        this.sellQuantity = sellQuantity;
    }

    public void setTakeQuantity(BigDecimal takeQuantity) {
        this.takeQuantity = takeQuantity;
    }
}
