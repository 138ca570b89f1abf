package printer.contract;

/** Marks a printer of the cloud kind. */
public interface CloudPrinterContract {
}
