package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;

/**
 * A receipt printed for a sale on which a deposit was taken: the template counts the deposit and
 * the table's amount as already paid. No job of this build takes deposits on receipts.
 */
public interface DepositReceiptJob {

    /** The deposit received for the sale. */
    BigDecimal depositReceived();
}
