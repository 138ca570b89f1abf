package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductFlowOutPrice implements Serializable {
    private BigDecimal buyPrice;
    private BigDecimal outPrice;
    private long productUid;

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public BigDecimal getOutPrice() {
        return outPrice;
    }

    public long getProductUid() {
        return productUid;
    }
}
