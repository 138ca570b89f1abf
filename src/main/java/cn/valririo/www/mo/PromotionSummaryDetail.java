package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PromotionSummaryDetail implements Serializable {
    private BigDecimal discountAmount;
    private BigDecimal itemQty;
    private String promotionName;
    private int receiptCnt;
    private List<Object> receiptUids;
    private BigDecimal saleAmount;

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setReceiptCnt(int receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public List<Object> getReceiptUids() {
        return receiptUids;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }
}
