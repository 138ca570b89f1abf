/*
 * Keeps one nutrient line as plain fields and computes no NRV% itself. A caller works it out as
 * quantity divided by standardQuantity times 100; for example, 6 g over a 60 g reference gives
 * 10%.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A nutrient of a product for the nutrition label: its name and unit, the quantity in the product and the reference quantity for the NRV%.
 */
public class SdkProductNutrient implements Serializable {
    /**
     * Uid of the nutrient kind, separate from the product's own id.
     */
    private long nutrientUid;
    private String nutrientName;
    private String nutrientUnitName;
    private BigDecimal quantity;
    /**
     * Both quantities are null until set; a caller dividing by a null or zero standardQuantity
     * gets a NullPointerException or ArithmeticException, and nothing here prevents either.
     */
    private BigDecimal standardQuantity;
    /**
     * The product this nutrient line belongs to, held as the same object reference; it may be
     * null.
     */
    private SdkProduct sdkProduct;

    public long getNutrientUid() {
        return nutrientUid;
    }

    public void setNutrientUid(long nutrientUid) {
        this.nutrientUid = nutrientUid;
    }

    public String getNutrientName() {
        return nutrientName;
    }

    public void setNutrientName(String nutrientName) {
        this.nutrientName = nutrientName;
    }

    public String getNutrientUnitName() {
        return nutrientUnitName;
    }

    public void setNutrientUnitName(String nutrientUnitName) {
        this.nutrientUnitName = nutrientUnitName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getStandardQuantity() {
        return standardQuantity;
    }

    public void setStandardQuantity(BigDecimal standardQuantity) {
        this.standardQuantity = standardQuantity;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }
}
