/*
 * Holds the serial label printer so PrinterJobRunner can reach it as its id provider.
 */
package app.printer;

/**
 * 串口标签打印回调包装
 *
 */
public final class SerialPrinterCallback implements PrinterJobRunner.PrinterIdProvider {

    public final SerialLabelPrinter printer;

    public SerialPrinterCallback(SerialLabelPrinter printer) {
        this.printer = printer;
    }
}
