package cn.valririo.www.hardware.printer.oject;

/**
 * A slip printed as part of another job (a held sale's payment information); the template treats
 * it as a payment-information print. No job of this build is one.
 */
public interface SubPrintJob {
}
