package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Date;

public class CustomerPromotionCouponCodeVO implements Serializable {
    public static final int ALL = 0;
    public static final int USED = 1;
    public static final int EXPIRED = 2;
    public static final int UNUSED = 3;
    /**
     * 退货
     */
    public static final int RETURNED = 4;

    public String code;
    public String couponName;
    public Date couponStartDate;
    public Date couponEndDate;
    public String couponDescription;
    public Long id;
    public int state;
    public String useCompany;
    public String usedByTicketSn;
    public Long usedByUserId;
    public Date usedDateTime;
    public String couponTypeName;
    public Date createdDateTime;

    /**
     * 根据电子券使用信息定义的默认状态
     *
     * @param now caller passed date make sure all the coupons have the same state
     * @return state of this object
     * @see CustomerPromotionCouponCodeVO#state
     */
    public int getDisplayState(Date now) {
        // Precedence runs used, then returned, then expired. A coupon with usedDateTime set and
        // state 2 shows as USED.
        if (usedDateTime != null) return USED;
        // Raw state 2 maps to RETURNED (4), so raw state codes differ from the display constants,
        // where EXPIRED is also 2.
        if (state == 2) return RETURNED;
        // A null end date never expires. An end date equal to now is not expired, because before
        // is strict.
        return (couponEndDate != null && couponEndDate.before(now)) ? EXPIRED : UNUSED;
    }

}
