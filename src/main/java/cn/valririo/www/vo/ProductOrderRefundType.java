/*
 * Three refund types, each carrying a fixed int value from 1 to 3 that getValue returns.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public enum ProductOrderRefundType {
    IN_STORE_ORDER(1),
    WEB_ORDER_NOT_PAID(2),
    WEB_ORDER_PREPAID(3);

    /**
     * A stored value rather than the ordinal, so reordering the constants does not change it.
     */
    private final int value;

    ProductOrderRefundType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
