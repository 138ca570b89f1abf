/*
 * Wraps an RFID Bluetooth label printer as the PrinterIdProvider that PrinterJobRunner requires.
 */
package app.printer;

/**
 * 打印机ID提供者
 */
public final class PrinterIdHolder implements PrinterJobRunner.PrinterIdProvider {

    public final RfidBluetoothLabelPrinter provider;

    public PrinterIdHolder(RfidBluetoothLabelPrinter provider) {
        this.provider = provider;
    }
}
