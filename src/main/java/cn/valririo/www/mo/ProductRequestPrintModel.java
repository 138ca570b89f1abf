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

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setItems(List<ProductRequestPrintModel.ProductRequestProductItemPrintModel> items) {
        this.items = items;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
