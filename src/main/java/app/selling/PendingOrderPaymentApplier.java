/*
 * Copies the payments stored on a sale's pending orders into its ticket payments.
 * setPendingOrderData must run first to hand over the order extends. apply then walks each
 * extend's payment list and appends one SdkTicketPayment per pending payment, stamped with the
 * ticket's sn.
 */
package app.selling;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * Takes the payments already made on the pending (host) orders of a sale into the ticket's
 * payments, net of their discounts; with includePendingPayments off they are left out.
 */
final class PendingOrderPaymentApplier {
    private List<PendingOrderExtend> orderExtends;
    private List<PendingOrderCouponCost> couponCosts;
    private List<PendingOrderThirdCouponInfo> thirdCouponInfos;

    void setPendingOrderData(List<PendingOrderExtend> orderExtends, List<PendingOrderCouponCost> couponCosts,
                             List<PendingOrderThirdCouponInfo> thirdCouponInfos) {
        this.orderExtends = orderExtends;
        this.couponCosts = couponCosts;
        this.thirdCouponInfos = thirdCouponInfos;
    }

    void apply(List<Product> products, Ticket ticket, List<SdkTicketItem> items, List<SdkTicketPayment> ticketPayments,
               boolean includePendingPayments) {
        // Nothing is added when pending payments are excluded or no extends were set, so
        // ticketPayments stays as it came in.
        if (!includePendingPayments || orderExtends == null) {
            return;
        }
        for (PendingOrderExtend orderExtend : orderExtends) {
            // An extend without a payment list adds nothing.
            if (orderExtend.getPayments() == null) {
                continue;
            }
            for (PendingOrderPayment pending : orderExtend.getPayments()) {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethodCode(pending.getPayMethodCode());
                payment.setPayMethod(pending.getPayMethod());
                payment.setName(pending.getPayMethodCaption());
                // Net amount: an amount of 50.00 with a discountAmount of 5.00 gives 45.00, and a
                // null discount keeps the full amount.
                payment.setAmount(pending.getDiscountAmount() == null ? pending.getAmount()
                        : pending.getAmount().subtract(pending.getDiscountAmount()));
                payment.setLocalOrderNo(pending.getLocalOrderNo());
                payment.setExternalOrderNo(pending.getExtenalOrderNo());
                // Each copied payment takes the sn of the ticket being built, not that of the
                // pending order it came from.
                payment.setSn(ticket.getSdkTicket().getSn());
                ticketPayments.add(payment);
            }
        }
    }
}
