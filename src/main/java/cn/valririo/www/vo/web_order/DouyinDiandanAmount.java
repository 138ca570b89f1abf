/*
 * Computes the net amount received for one order: the sum of its payment records minus the sum of
 * its refund records. calculate checks every record before adding it. Through invalid, it throws
 * IllegalStateException at the first bad record, the first duplicate id, or a refund total above
 * the paid total. So callers get either a non-negative amount or an exception.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.OrderPayInfo;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 抖音团购在线点单实收金额的计算口径。
 */
public final class DouyinDiandanAmount {
    /**
     * Payments of 30.00 and 20.00 with one refund of 15.00 give 35.00; a 50.00 refund gives zero
     * and 50.01 throws. A null refund list counts as no refunds, but a null or empty payment list
     * throws.
     */
    public static BigDecimal calculate(String orderNo,
                                       List<OrderPayInfo> payEntities,
                                       List<ProductOrderPayInfoRefundLog> refundEntities) {
        if (payEntities == null || payEntities.isEmpty()) {
            throw invalid(orderNo, "缺少原始支付明细");
        }
        BigDecimal paid = BigDecimal.ZERO;
        Set<Long> payIds = new HashSet<>();
        for (OrderPayInfo payment : payEntities) {
            // && binds tighter than ||, so the order-number test is one term: a null or empty
            // order number passes, and only a different non-empty one is rejected. Payments must
            // also carry pay method code -1 and state 1.
            if (payment == null || payment.getPayAmount() == null
                    || payment.getPayAmount().signum() < 0
                    || payment.getPayMethodCode() != -1
                    || payment.getState() != 1
                    || payment.getOrderNo() != null
                    && !payment.getOrderNo().isEmpty()
                    && !payment.getOrderNo().equals(orderNo)) {
                throw invalid(orderNo, "原始支付金额或支付码无效");
            }
            // Ids at or below zero skip the duplicate check, so several records without an id all
            // count.
            if (payment.getId() > 0 && !payIds.add(payment.getId())) {
                throw invalid(orderNo, "重复支付记录");
            }
            paid = paid.add(payment.getPayAmount());
        }

        BigDecimal refunded = BigDecimal.ZERO;
        Set<Long> refundIds = new HashSet<>();
        if (refundEntities != null) {
            for (ProductOrderPayInfoRefundLog refund : refundEntities) {
                // Refunds are checked like payments, but without the state test.
                if (refund == null || refund.getRefundAmount() == null
                        || refund.getRefundAmount().signum() < 0
                        || refund.getPayMethodCode() != -1
                        || refund.getProductOrderNo() != null
                        && !refund.getProductOrderNo().isEmpty()
                        && !refund.getProductOrderNo().equals(orderNo)) {
                    throw invalid(orderNo, "退款金额、支付码或订单归属无效");
                }
                if (refund.getId() > 0 && !refundIds.add(refund.getId())) {
                    throw invalid(orderNo, "重复退款记录");
                }
                refunded = refunded.add(refund.getRefundAmount());
            }
        }
        if (refunded.compareTo(paid) > 0) {
            throw invalid(orderNo, "退款合计超过原始支付");
        }
        return paid.subtract(refunded);
    }

    private DouyinDiandanAmount() {
    }

    private static IllegalStateException invalid(String orderNo, String reason) {
        return new IllegalStateException("抖音团购在线点单实收数据异常："
                + reason + "，orderNo=" + orderNo);
    }
}
