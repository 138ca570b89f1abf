/*
 * Pairs one SdkProduct with a BigDecimal quantity of it. Both can be read and replaced through
 * getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCombo implements Serializable {
    private SdkProduct sdkProduct;
    private BigDecimal productQuantity;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setSdkProduct(SdkProduct sdkProduct) { this.sdkProduct = sdkProduct; }

    public void setProductQuantity(BigDecimal productQuantity) { this.productQuantity = productQuantity; }
}
