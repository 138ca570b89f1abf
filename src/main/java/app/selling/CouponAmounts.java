package app.selling;

import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;

import java.math.BigDecimal;
import java.util.List;

/**
 * 计算扣除优惠券码抵扣金额后的剩余金额。
 */
public final class CouponAmounts {

    /**
     * 从 {@code total} 中扣除所有日志的抵扣金额，再减去 {@code extra}。
     *
     * <ul>
     *   <li>累加每条日志的 {@code getDeductionAmount()}(为 null 的跳过)；</li>
     *   <li>{@code total} 减去累计抵扣；累计抵扣 &gt; 0 时结果不低于 0；</li>
     *   <li>再减去 {@code extra}(累计抵扣为 0 时不做下限处理)。</li>
     * </ul>
     *
     * @param total      原金额
     * @param extra      额外扣减的金额
     * @param couponLogs 优惠券码使用日志，可为 null
     * @return {@code total - 优惠券抵扣合计 - extra}
     */
    public static BigDecimal remainingAfterCoupons(BigDecimal total, BigDecimal extra,
                                                   List<PromotionCouponCodeUseByAppointmentLog> couponLogs) {
        BigDecimal couponTotal = BigDecimal.ZERO;
        if (couponLogs != null) {
            for (PromotionCouponCodeUseByAppointmentLog log : couponLogs) {
                if (log.getDeductionAmount() != null) {
                    couponTotal = couponTotal.add(log.getDeductionAmount());
                }
            }
        }
        BigDecimal result = total.subtract(couponTotal);
        // The zero floor applies only when some coupon deduction was found. With no deductions a
        // negative total passes through unchanged. Example: total 10, coupons 15 gives 0, then
        // extra 2 gives -2.
        if (couponTotal.signum() > 0) {
            result = result.max(BigDecimal.ZERO);
        }
        // Extra is subtracted after the floor, so the returned amount can still be negative.
        result = result.subtract(extra);
        return result;
    }
}
