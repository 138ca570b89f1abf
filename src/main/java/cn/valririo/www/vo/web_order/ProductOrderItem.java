package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderItem implements Serializable {
    private long id;
    private long productUid;
    private BigDecimal productQuantity;
    private String itemComboGroups;
    private String packageNo;
    private long packageComboGroupUid;
    private long packageUid;
    private BigDecimal productTotalAmount;

    public long getId() {
        return id;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public String getItemComboGroups() {
        return itemComboGroups;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public long getPackageComboGroupUid() {
        return packageComboGroupUid;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }
}
