/*
 * An enum with no constants that exposes an int value through getValue.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public enum ProductOrderTradeType {
    ;

    private int value;

    public int getValue() {
        return value;
    }
}
