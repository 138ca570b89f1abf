/*
 * Serializable ext data of a self-service product line: a hotpot type code, whether it is a hotpot
 * base product, and a serve-later quantity that can only be read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SelfserviceExtData implements Serializable {
    private int hotpotType;
    private boolean isHotpotBaseProduct;


    public int getHotpotType() {
        return hotpotType;
    }

    public void setHotpotType(int hotpotType) {
        this.hotpotType = hotpotType;
    }

    /**
     * The getter is named getIsHotpotBaseProduct rather than isHotpotBaseProduct, so it mirrors
     * the field name together with its is prefix.
     */
    public boolean getIsHotpotBaseProduct() {
        return isHotpotBaseProduct;
    }

    public void setIsHotpotBaseProduct(boolean isHotpotBaseProduct) {
        this.isHotpotBaseProduct = isHotpotBaseProduct;
    }

    // the quantity served later (SelfOrderSellingHelper)
    private java.math.BigDecimal serveLaterQuantity;

    public java.math.BigDecimal getServeLaterQuantity() {
        return serveLaterQuantity;
    }
}
