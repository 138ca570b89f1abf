/*
 * Prints a coupon receipt through the ticket receipt renderer with the cash drawer left shut. The
 * drawer flag is cleared, the drawer payment check does nothing, and exactly one copy prints.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.mo.Ticket;

/**
 * 代金券/优惠券打印
 */
public class CouponPrintJob2 extends TicketReceiptRenderer {
    public CouponPrintJob2(Ticket ticket, Object source, Coupon coupon) {
        this(ticket, source, 0, coupon);
    }

    public CouponPrintJob2(Ticket ticket, Object source, int flag, Coupon coupon) {
        super(ticket, source, flag, coupon);
        needOpenDrawer = false;
    }

    @Override
    protected  void checkDrawerPayment(int coupons) {
        // 无需处理
    }

    @Override
    public int getPrintTimes() {
        return 1;
    }
}
