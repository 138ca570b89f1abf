package cn.valririo.www.hardware.printer.oject;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/** The sale receipt in the dot-matrix basic template: the receipt on the 40-column line of a dot-matrix printer. */
public class DotMatrixReceiptJob extends TicketReceiptRenderer {
    static final int DOT_MATRIX_LINE_LEN = 40;

    public DotMatrixReceiptJob(Ticket ticket, List<Product> products) {
        super(ticket, products, 0, null);
        setMaxLineLen(DOT_MATRIX_LINE_LEN);
    }
}
