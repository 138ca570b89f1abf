/*
 * Holds the cloud label printer so PrinterJobRunner can reach it as its id provider.
 */
package app.printer;

/**
 * 云标签打印回调包装
 *
 */
public final class PrinterJobCallback implements PrinterJobRunner.PrinterIdProvider {

    public final AbstractCloudLabelPrinter printer;

    public PrinterJobCallback(AbstractCloudLabelPrinter printer) {
        this.printer = printer;
    }
}
