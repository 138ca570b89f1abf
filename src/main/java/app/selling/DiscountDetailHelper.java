/*
 * Turns discount data into ticket detail lines: the shared handler trims analysis lists in place
 * to the lines that discount something, and each payment that has a payment discount becomes one
 * stored and printed line.
 */
package app.selling;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.garravan.valririo.checkout.vo.ActivityType;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.vo.SdkTicketPayment;

/** The discount lines a ticket stores and prints. */
final class DiscountDetailHelper {

    interface AnalysisHandler {
        void handle(List<DiscountAnalysis> analyses);
    }

    /** Drops the analysis lines that discount nothing. */
    static AnalysisHandler analysisHandler = analyses -> {
        Iterator<DiscountAnalysis> iterator = analyses.iterator();
        while (iterator.hasNext()) {
            BigDecimal amount = iterator.next().getDiscountAmount();
            if (amount == null || amount.signum() == 0) {
                iterator.remove();
            }
        }
    };

    private DiscountDetailHelper() {
    }

    /** One payment-discount line for each payment that carries a discount. */
    static List<TicketDiscountDetailDto> getPaymentDiscountDetails(List<SdkTicketPayment> payments) {
        List<TicketDiscountDetailDto> details = new ArrayList<>();
        if (payments == null) {
            return details;
        }
        // Every element must be non-null, since each one is read without a check.
        for (SdkTicketPayment payment : payments) {
            BigDecimal amount = payment.getPaymentDiscountAmount();
            if (amount == null || amount.signum() == 0) {
                continue;
            }
            TicketDiscountDetailDto dto = new TicketDiscountDetailDto();
            dto.setActivityType(ActivityType.PAYMENT_DISCOUNT.getType());
            // The payment's name labels the line; the pay method text is used only when the name
            // is missing.
            dto.setActivityName(payment.getName() != null ? payment.getName() : payment.getPayMethod());
            dto.setDiscountTotalAmount(amount);
            dto.setDiscountTimes(1);
            // The rule uids are 0 and the coupon flag is off, because these lines come from
            // payments rather than from a promotion rule or a coupon.
            dto.setPromotionRuleUid(0L);
            dto.setPromotionRuleUserId(0L);
            dto.setIsCoupon(Boolean.FALSE);
            dto.setIsOpenIncome(false);
            details.add(dto);
        }
        return details;
    }
}
