/*
 * Carries one count keyed by a customer uid and a product uid. It is a plain serializable bean
 * that stores whatever its setters get and does no checking.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * How often a customer has exchanged a points product.
 */
public class CountCustomerExchangeTimesDto implements Serializable {
    private long customerUid;
    private long productUid;
    /**
     * Starts at 0 on a new instance; nothing here stops a negative value being set.
     */
    private int exchangeTimes;

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getExchangeTimes() {
        return exchangeTimes;
    }

    public void setExchangeTimes(int exchangeTimes) {
        this.exchangeTimes = exchangeTimes;
    }
}
