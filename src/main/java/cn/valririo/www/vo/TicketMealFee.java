package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** The seat (table) fee of a ticket: the number of seats, the fee a seat and the total. */
public class TicketMealFee implements Serializable {
    private BigDecimal quantity;
    private BigDecimal mealfee;
    private BigDecimal totalMealFee;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getMealfee() {
        return mealfee;
    }

    public BigDecimal getTotalMealFee() {
        return totalMealFee;
    }
}
