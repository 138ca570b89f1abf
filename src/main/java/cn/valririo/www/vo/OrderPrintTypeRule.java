/*
 * Print rule for one order type: a print type, a print quantity, and a visible flag held as a
 * String. Every int field has a setter, and visible has only a getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderPrintTypeRule implements Serializable {
    private int printType;
    /**
     * Not range-checked, so 0 or negative values pass through as set.
     */
    private int printQuantity;
    private int orderType;
    /**
     * A string with no setter, and its accepted values are not checked here.
     */
    private String visible;

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getPrintQuantity() {
        return printQuantity;
    }

    public void setPrintQuantity(int printQuantity) {
        this.printQuantity = printQuantity;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getVisible() {
        return visible;
    }
}
