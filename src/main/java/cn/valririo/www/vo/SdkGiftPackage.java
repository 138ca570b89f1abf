/*
 * Read-only holder for a name and a BigDecimal sell price.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkGiftPackage implements Serializable {
    private BigDecimal sellPrice;
    private String name;

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getName() {
        return name;
    }
}
