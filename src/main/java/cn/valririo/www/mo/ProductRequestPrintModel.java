package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductRequestPrintModel implements Serializable {
    private String datetime;
    private List<ProductRequestPrintModel.ProductRequestProductItemPrintModel> items;
    private BigDecimal quantity;
    private String remark;
    private BigDecimal totalAmount;

    public String getDatetime() {
        return datetime;
    }

    public List<ProductRequestPrintModel.ProductRequestProductItemPrintModel> getItems() {
        return items;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public static class ProductRequestProductItemPrintModel implements Serializable {
    }
}
