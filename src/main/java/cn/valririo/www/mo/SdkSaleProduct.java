package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSaleProduct implements Serializable {
    private BigDecimal amount;
    private String categoryName;
    private String productName;
    private BigDecimal qty;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getQty() {
        return qty;
    }
}
