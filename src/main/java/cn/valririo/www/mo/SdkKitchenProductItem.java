package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkKitchenProductItem implements Serializable {
    private String name;
    private String numberName;
    private BigDecimal price;
    private BigDecimal qty;
    private String remarks;
    private long uid;

    public String getName() {
        return name;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
