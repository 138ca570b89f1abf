/*
 * Bundles what a customer-upgrade receipt needs. The four constructor values are final, while
 * payType stays mutable, is set afterwards and stays null if never set.
 */
package cn.valririo.www.hardware.printer.job;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

/** Asks for a customer-upgrade receipt (posted on the bus). */
public class CustomerUpgradeEvent {
    public final int type;
    /**
     * Typed as Object, so any cashier representation fits, and readers must cast it.
     */
    public final Object cashier;
    public final SdkCustomer customer;
    public final SdkCustomerCategory category;
    public String payType;

    public CustomerUpgradeEvent(int type, Object cashier, SdkCustomer customer, SdkCustomerCategory category) {
        this.type = type;
        this.cashier = cashier;
        this.customer = customer;
        this.category = category;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
