/*
 * Serializable holder of an id, name, price and group, each readable through a getter. It also
 * keeps a reference to an SdkProductAttribute, which is set only through the one-argument
 * constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttribute4Hang implements Serializable {
    private long id;
    private String name;
    private BigDecimal price;
    private String group;
    private SdkProductAttribute tag;

    public SdkProductAttribute4Hang() {
    }

    public SdkProductAttribute4Hang(SdkProductAttribute tag) {
        this.tag = tag;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getGroup() {
        return group;
    }
}
