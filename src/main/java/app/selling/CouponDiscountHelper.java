package app.selling;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * Coupon amounts in a sale's payments: the income of the member coupons used, booked under the
 * pay method each coupon names, and the discounts of consumed group-buy coupons.
 */
final class CouponDiscountHelper {

    private CouponDiscountHelper() {
    }

    /** Pay method code -> income of the coupons used (income value times the number used). */
    static Map<Integer, BigDecimal> getCouponPayAmounts(List<CustomerPromotionCoupon> coupons) {
        Map<Integer, BigDecimal> amounts = new HashMap<>();
        if (coupons == null) {
            return amounts;
        }
        for (CustomerPromotionCoupon coupon : coupons) {
            SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
            if (promotionCoupon == null || promotionCoupon.getCouponIncomeValue() == null || coupon.getSelectedCounts() <= 0) {
                continue;
            }
            String code = promotionCoupon.getCouponIncomeCustomPaymethod();
            if (code == null || !code.matches("-?\\d+")) {
                continue;
            }
            BigDecimal income = promotionCoupon.getCouponIncomeValue().multiply(BigDecimal.valueOf(coupon.getSelectedCounts()));
            amounts.merge(Integer.valueOf(code), income, BigDecimal::add);
        }
        return amounts;
    }

    /** Adds the coupon income booked under the pay method to its amount. */
    static void applyCouponPayAmount(Paymethod paymethod, Map<Integer, BigDecimal> couponPayAmounts) {
        BigDecimal income = couponPayAmounts.get(paymethod.getCode());
        if (income != null) {
            paymethod.setAmount(paymethod.getAmount() == null ? income : paymethod.getAmount().add(income));
        }
    }

    /** Drops the consumed group-buy coupons from the payments when their discount does not apply. */
    static void clearThirdCouponDiscount(List<SdkTicketPayment> payments, List<Product> products) {
        for (SdkTicketPayment payment : payments) {
            payment.setConsumeCoupons(null);
            payment.setConsumeCouponV2s(null);
        }
    }

    static BigDecimal getConsumeCouponDiscount(List<ConsumeCouponResponseDTO> coupons, List<Product> products, boolean refund) {
        BigDecimal total = BigDecimal.ZERO;
        for (ConsumeCouponResponseDTO coupon : coupons) {
            if (coupon.getTotalDiscountAmount() != null) {
                total = total.add(coupon.getTotalDiscountAmount());
            }
        }
        return refund ? total.negate() : total;
    }

    static BigDecimal getConsumeCouponV2Discount(List<ThirdPartyConsumeResponseInfo> coupons, List<Product> products) {
        BigDecimal total = BigDecimal.ZERO;
        if (coupons != null) {
            for (ThirdPartyConsumeResponseInfo coupon : coupons) {
                if (coupon.getTotalDiscountAmount() != null) {
                    total = total.add(coupon.getTotalDiscountAmount());
                }
            }
        }
        return total;
    }
}
