package printer.contract;

/** A printer reached over Bluetooth. */
public interface BluetoothPrinterContract {

    /** The printer's Bluetooth address. */
    String getAddress();
}
