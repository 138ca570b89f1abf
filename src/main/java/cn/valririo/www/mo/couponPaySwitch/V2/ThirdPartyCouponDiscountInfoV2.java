package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.math.BigDecimal;

public class ThirdPartyCouponDiscountInfoV2 implements Serializable {
    private Long businessUid;
    private long productUid;
    private BigDecimal quantity;

    public Long getBusinessUid() {
        return businessUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
    private long promotionComboGroupBatchUid;
    private Long promotionComboGroupUid;

    public long getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(long promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }

    public Long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }
}
