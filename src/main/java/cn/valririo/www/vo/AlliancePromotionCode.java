/*
 * A Serializable holder of a list of promotion coupon code strings, read only through its getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class AlliancePromotionCode implements Serializable {
    private List<String> promotionCouponCodeList;

    public List<String> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }
}
