package printer.contract;

/** Marks a printer of the serial kind. */
public interface SerialPrinterContract {
}
