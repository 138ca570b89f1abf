package app.selling;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.Productorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and hand-offs around a calculated sale: coupons used up for the customer, the Douyin
 * coupon source, and the sale's payments put on the calculation's context.
 */
public final class DiscountCalculator {
    /**
     * The source type of coupons from Douyin: the code the order sources give Douyin
     * (Productorder.SourceTypeEnum.DOUYIN_HOUR).
     */
    public static final int DOUYIN_SOURCE_TYPE = Productorder.SourceTypeEnum.DOUYIN_HOUR.getSourceType();

    private DiscountCalculator() {
    }

    public static boolean isDouyinSource(Integer sourceType) {
        return sourceType != null && sourceType == DOUYIN_SOURCE_TYPE;
    }

    /**
     * The coupons the customer may not use again: a usage limit is set and the customer has
     * already used that many codes of the coupon.
     */
    public static List<SdkPromotionCoupon> findUsedCoupons(List<SdkPromotionCoupon> coupons) {
        List<SdkPromotionCoupon> used = new ArrayList<SdkPromotionCoupon>();
        if (coupons == null) {
            return used;
        }
        for (SdkPromotionCoupon coupon : coupons) {
            if (coupon == null) {
                continue;
            }
            Integer limit = coupon.getUsageLimitTimes();
            Integer count = coupon.getCustomerAlreadyUsedCodeCount();
            if (limit != null && limit > 0 && count != null && count >= limit) {
                used.add(coupon);
            }
        }
        return used;
    }

    public static List<SdkPromotionCoupon> filterCoupons(List<SdkPromotionCoupon> coupons) {
        return findUsedCoupons(coupons);
    }

    /**
     * Puts the payments on the result's context as its pay methods, so what depends on how the
     * sale is paid (reward points, pay-method discounts) is read with these payments.
     */
    public static void applyPayments(DiscountResult result, List<SdkTicketPayment> payments) {
        if (result == null || payments == null) {
            return;
        }
        DiscountContext context = result.getDiscountContext();
        if (context == null) {
            context = new DiscountContext();
            result.setDiscountContext(context);
        }
        context.setPaymethods(BasketItemBuilder.toPaymethods(payments));
    }
}
