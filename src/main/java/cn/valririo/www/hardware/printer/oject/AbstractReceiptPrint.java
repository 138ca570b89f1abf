package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.Ticket;

/**
 * A receipt of one sale (ticket), filled from the sale's client print template.
 */
public abstract class AbstractReceiptPrint extends BasePrintJob {

    /** The sale the receipt is printed for. */
    protected Ticket ticket;
    /** The store logo is printed at the top. */
    protected boolean hasLogo;
}
