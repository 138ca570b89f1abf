package cn.valririo.www.hardware.printer.oject;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.mo.Ticket;

/** The sale receipt with the options chosen at checkout: the print option and whether item details show. */
public class ReceiptJob extends TicketReceiptRenderer {
    private int printOption;
    private boolean showDetail = true;

    public ReceiptJob(Ticket ticket, Object products, int type, Coupon coupon) {
        super(ticket, products, type, coupon);
    }

    public void setPrintOption(int printOption) {
        this.printOption = printOption;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }
}
