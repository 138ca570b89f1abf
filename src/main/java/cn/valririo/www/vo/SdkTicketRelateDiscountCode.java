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
    /** The amount coded on the discount label. */
    private BigDecimal totalAmount;
    /** When the label was printed (yyyy-MM-dd HH:mm). */
    private String printTime;
    /** The coded amount over the line's original amount. */
    private BigDecimal discountRate;
    private String extra;

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
