package printer.contract;

/** A printer on a serial port (or a device file standing for one). */
public interface SerialPrinterContract {

    /** The port's device path. */
    String getPath();
}
