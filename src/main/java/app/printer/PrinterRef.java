/*
 * Wraps a TscNetPrinter so it can serve as a PrinterJobRunner id provider.
 */
package app.printer;

public final class PrinterRef implements PrinterJobRunner.PrinterIdProvider {
    public final TscNetPrinter printer;
    public PrinterRef(TscNetPrinter printer) { this.printer = printer; }
}
