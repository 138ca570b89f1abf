/*
 * Serializable label-printer entry with a uid, an address, a print-order-type rule text and a
 * name. Only the address can be changed through a setter; the other fields are read-only here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUserLabelPrinter implements Serializable {
    private long uid;
    private String address;
    private String printOrderTypeRule;
    private String name;

    public long getUid() {
        return uid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPrintOrderTypeRule() {
        return printOrderTypeRule;
    }

    public String getName() {
        return name;
    }
}
