package cn.valririo.www.hardware.printer.oject;

/**
 * A receipt that prints the sale's full amount even when part of it was paid before (business
 * type 6). No job of this build is one.
 */
public interface FullAmountReceiptJob {
}
