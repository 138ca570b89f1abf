package cn.valririo.www.vo;

import java.io.Serializable;

public enum ProductOrderRefundType {
    // TODO-VO static field IN_STORE_ORDER e.g. int orderType = ProductOrderRefundType.IN_STORE_ORDER.getValue();
    // TODO-VO static field WEB_ORDER_NOT_PAID e.g. orderType = ProductOrderRefundType.WEB_ORDER_NOT_PAID.getValue();
    // TODO-VO static field WEB_ORDER_PREPAID e.g. orderType = ProductOrderRefundType.WEB_ORDER_PREPAID.getValue();

    IN_STORE_ORDER(1),
    WEB_ORDER_NOT_PAID(2),
    WEB_ORDER_PREPAID(3);

    private final int value;

    ProductOrderRefundType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
