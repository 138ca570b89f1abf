package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketRelateDiscountCode implements Serializable {
    private BigDecimal quantity;
    private String unitName;

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
