package printer.contract;

/** Marks a printer of the bluetooth kind. */
public interface BluetoothPrinterContract {
}
