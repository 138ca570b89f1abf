package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductBatchCost implements Serializable {
    private String batchNo;
    private BigDecimal cost;
    private long batchUid;
    private long productUid;

    public String getBatchNo() {
        return batchNo;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public long getBatchUid() {
        return batchUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
