/*
 * Serializable, read-only line of a service project: the service content text, its type name, a
 * decimal quantity, and the item's id and product uid as longs.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ServiceProjectItem implements Serializable {
    private String serviceContent;
    private String serviceProjectTypeName;
    /**
     * BigDecimal, so fractional quantities keep their exact value.
     */
    private BigDecimal quantity;
    private long id;
    private long productUid;

    public String getServiceContent() {
        return serviceContent;
    }

    public String getServiceProjectTypeName() {
        return serviceProjectTypeName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getId() {
        return id;
    }

    public long getProductUid() {
        return productUid;
    }
}
