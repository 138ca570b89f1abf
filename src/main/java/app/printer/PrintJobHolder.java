/*
 * Wraps a BLE label printer so it can serve as a PrinterJobRunner.PrinterIdProvider.
 */
package app.printer;


public final class PrintJobHolder implements PrinterJobRunner.PrinterIdProvider {
    public final BleLabelPrinter printJob;

    public PrintJobHolder(BleLabelPrinter printJob) {
        this.printJob = printJob;
    }
}
