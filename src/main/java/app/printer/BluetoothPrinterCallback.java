/*
 * Holds the Bluetooth label printer so PrinterJobRunner can reach it as its id provider.
 */
package app.printer;

/**
 * 蓝牙标签打印回调包装
 *
 */
public final class BluetoothPrinterCallback implements PrinterJobRunner.PrinterIdProvider {

    public final BluetoothLabelPrinter printer;

    public BluetoothPrinterCallback(BluetoothLabelPrinter printer) {
        this.printer = printer;
    }
}
