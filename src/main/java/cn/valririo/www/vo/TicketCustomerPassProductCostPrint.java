/*
 * Pairs one pass product with its used and available times. All three values are set once in the
 * constructor and read through getters, with no setters.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.checkout.domain.PassProduct;
import java.io.Serializable;

public class TicketCustomerPassProductCostPrint implements Serializable {
    private PassProduct passProduct;
    private int availableTimes;
    private int useTimes;

    /**
     * The parameter order is useTimes then availableTimes, the reverse of the field order, so
     * swapping the arguments silently swaps the counts.
     */
    public TicketCustomerPassProductCostPrint(PassProduct passProduct, int useTimes, int availableTimes) {
        this.passProduct = passProduct;
        this.useTimes = useTimes;
        this.availableTimes = availableTimes;
    }

    public PassProduct getPassProduct() {
        return passProduct;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public int getUseTimes() {
        return useTimes;
    }
}
