/*
 * Serializable carrier of four BigDecimal price totals, each null until its setter runs. It does
 * no arithmetic or rounding, so any tax relation among the values is kept by whoever fills it.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductExtPrice implements Serializable {
    /**
     * Nothing here ties this tax total to the sell price or to the with-tax and without-tax
     * totals; each field is set on its own.
     */
    private BigDecimal totalOriginalTaxPrice;

    public void setTotalOriginalTaxPrice(BigDecimal totalOriginalTaxPrice) {
        this.totalOriginalTaxPrice = totalOriginalTaxPrice;
    }
    private BigDecimal originalSellPrice;

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }

    public BigDecimal getTotalOriginalTaxPrice() {
        return totalOriginalTaxPrice;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }
    private BigDecimal totalOriginalPriceWithTax;
    private BigDecimal totalOriginalPriceWithoutTax;

    public void setTotalOriginalPriceWithTax(BigDecimal totalOriginalPriceWithTax) {
        this.totalOriginalPriceWithTax = totalOriginalPriceWithTax;
    }

    public void setTotalOriginalPriceWithoutTax(BigDecimal totalOriginalPriceWithoutTax) {
        this.totalOriginalPriceWithoutTax = totalOriginalPriceWithoutTax;
    }
}
